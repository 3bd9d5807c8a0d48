/*
 * Plain value holder for a file name, a byte size, and integer upload and download permission
 * values.
 */
package torlaza.pro.voicerecorder;

class SyncFile {
	String filename;
	int permission_upload, permission_download;
	long filesize;
	
	SyncFile(String filename, int permission_upload, int permission_download, long filesize)
	{
		this.filename = filename; 
		this.permission_upload = permission_upload;
		this.permission_download = permission_download;
		this.filesize = filesize;
	}
}
