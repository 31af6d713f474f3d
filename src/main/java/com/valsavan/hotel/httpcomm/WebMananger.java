/*
 * Front end that owns one WebSender. start creates it with 60-second connect and socket timeouts.
 * send wraps a business code and URL into a WebCommand routed to the shared callback, and stop
 * posts the exit marker. start must run first, because websender is null until then.
 */
package com.valsavan.hotel.httpcomm;

public class WebMananger
{
  
  private boolean fEncrypt;
  
  private static String TAG="WebMananger";
  
  private IWebMsgCallBack callback;
  
  private WebSender websender;
  
  public WebMananger(boolean encrypt,IWebMsgCallBack callback)
  {
    fEncrypt=encrypt;
    this.callback=callback;
  }
  
  public void start()
  {
       websender=new WebSender(60000,60000,fEncrypt);
  }
  
  public void stop()
  {
      websender.exit();
  }
  
  
  public void send(String strWebAddress,int bizCode)
  {
        SendData data=new SendData();
        
        data.bizCode=bizCode;
        
        // Empty body, so the POST carries no payload; the worker later replaces this field with
        // the response.
        data.strSendData="";
        
        WebCommand command=new WebCommand(callback,data,strWebAddress);
        
        websender.addCommand(command);
  }
  
}
