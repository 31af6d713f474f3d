/*
 * Success and failure hooks for a file download; the failure hook also receives the file's URL.
 */
package com.valsavan.hotel.httpdown;

public interface DownloadFileCallback {
	
	void downloadSuccess(Object result) ;
	
	void downloadError(Exception e, String fileUrl) ;
	
}
