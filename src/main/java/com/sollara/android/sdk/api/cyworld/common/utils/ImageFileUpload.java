/*
 * Uploads one image as a JPEG in a multipart/form-data POST and returns the raw response body.
 * fileUpload decodes and shrinks the file through getResizedImageData, rotates it if asked, and
 * compresses it into memory. It then streams those bytes between an opening part header and a
 * closing boundary. Only an HTTP 200 reply is read, through readBytesFromInputStream, which drops
 * a leading UTF-8 byte order mark. Any other status or any exception gives null, and the last
 * successful body is also kept in responseBody.
 */
package com.sollara.android.sdk.api.cyworld.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import org.apache.http.util.ByteArrayBuffer;

public class ImageFileUpload
{
    /**
     * Milliseconds, used for both the connect timeout and the read timeout.
     */
    private final int TIMEOUT = 60000;
    private int BUFFER_SIZE = 1024;
    private int COMPRESSQUALITY = 98;

    /**
     * Only the starting capacity of the response buffer; ByteArrayBuffer grows as bytes are
     * appended.
     */
    private final int MAX_BUFFER_SIZE = 64 * 1024;
    private final int FILE_BUFFER_SIZE = 1024;
    private final int READ_BUFFER_SIZE = 1024;

    private String lineEnd = "\r\n";
    private String twoHyphens = "--";
    private byte[] responseBody = null;
    
    /**
     * Returns the response bytes on HTTP 200, otherwise null. A non-zero imgDegrees rotates the
     * resized bitmap by that many degrees before it is compressed at quality 98.
     */
    public byte[] fileUpload(String fullPath, String filename, int imgDegrees)
    {
    	HttpURLConnection conn = null;
    	DataOutputStream dos = null;
    	ByteArrayOutputStream bba = null;
    	ByteArrayInputStream bai = null;

    	try
    	{
    		URL upload_url = new URL("http://upload.photo-service.example/common/E2/Mobile/upload_photo_tool_OK.asp");

    		// Open a HTTP connection to the URL.
    		conn = (HttpURLConnection) upload_url.openConnection();

    		// Allow Inputs & Outputs.
    		conn.setDoInput(true);
    		conn.setDoOutput(true);
    		conn.setUseCaches(false);

    		// Set HTTP method to POST.
    		conn.setRequestMethod("POST");

    		// Set connection timeout
            conn.setConnectTimeout(TIMEOUT);

            // Set read timeout
            conn.setReadTimeout(TIMEOUT);

            // Multipart form boundary content.
    		String boundary = "__boundary_" + Calendar.getInstance().getTimeInMillis() + "__";
    		
    		// Set multipart form-data header value.
    		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

    		conn.setRequestProperty("Accept", "image/jpeg, */*");
    		
    		// Request properties must be set before connecting, because setRequestProperty is
    		// rejected once the connection is open.
    		conn.connect();

    		dos = new DataOutputStream(conn.getOutputStream());
    		bba = new ByteArrayOutputStream();
    		
    		// Multipart form data/file write starting.
    	    Bitmap attatchImage = getResizedImageData(fullPath,800,480,0,400);

			// Get file buffer from bitmap data
			if(imgDegrees != 0)
			{
				// If getResizedImageData returned null, the getWidth call here or the compress
				// call below throws, and the catch block turns that into a null result.
				Matrix matrix = new Matrix();
				matrix.postRotate(imgDegrees);
				Bitmap rotImage = Bitmap.createBitmap(attatchImage, 0, 0,  attatchImage.getWidth(), attatchImage.getHeight(), matrix, true);
				rotImage.compress(Bitmap.CompressFormat.JPEG, COMPRESSQUALITY,  bba);
			}
			else{
				attatchImage.compress(Bitmap.CompressFormat.JPEG, COMPRESSQUALITY,  bba);
			}
			// The compressed JPEG sits fully in memory, and this stream is the source for the copy
			// loop below.
			bai = new ByteArrayInputStream(bba.toByteArray());
    		
    		// The part starts with "--" plus the boundary, then the disposition and type headers,
    		// then an empty line before the raw bytes.
    		dos.writeBytes(twoHyphens + boundary + lineEnd);

			dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=" + quoteFileName(filename) + lineEnd);
			dos.writeBytes("Content-Type: image/jpeg");
			dos.writeBytes(lineEnd + lineEnd);
			
    	    byte[] buffer = null;
    	    int len = bba.toByteArray().length;
    	    
    	    len += (len * 0.05);
    		buffer = new byte[FILE_BUFFER_SIZE];

    		// copy the compressed image into the request body
    		int bytesRead = 0;

    		// Copies 1024 bytes at a time until the in-memory stream returns -1.
    		while ((bytesRead = bai.read(buffer)) != -1)
    		{
    			// write output
    			dos.write(buffer, 0, bytesRead);
    		}
    		bba.close();
    	    
    		// Multipart form data/file write ending.
    		dos.writeBytes(lineEnd + twoHyphens + boundary + twoHyphens + lineEnd);
    		// Flushing and closing here finishes the request body before getResponseCode waits for
    		// the reply.
    		dos.flush();
    		dos.close();

    		int respcode = conn.getResponseCode();
    		if (respcode == HttpURLConnection.HTTP_OK)
    		{
    			responseBody = readBytesFromInputStream(conn.getInputStream());
                
    			return responseBody;
    		}
    		else{
    			return null;
    		}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    		return null;
    	}
    	finally{
    	    // Closes every stream that was opened; closing bba a second time does nothing.
    	    if(bba != null){
    	    	try {
    				bba.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    	    }
    	    if(bai != null){
    	    	try {
    				bai.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    	    }
    		if(dos != null){
    			try {
    				dos.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    		}
    		
    		conn.disconnect();
    	}
    }

    /**
     * Wraps the name in double quotes, drops CR and LF, and turns each '"' into %22, so the value
     * cannot end the header line. For example, a"b followed by a newline becomes "a%22b", and a
     * null name becomes "null".
     */
    private String quoteFileName(String name)
    {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : String.valueOf(name).toCharArray())
        {
            if (c == '\r' || c == '\n')
                continue;
            if (c == '"')
                sb.append("%22");
            else
                sb.append(c);
        }
        return sb.append('"').toString();
    }

    /**
     * Collects the stream until read returns a non-positive count. Any exception is logged and
     * gives null.
     */
    private byte[] readBytesFromInputStream(InputStream is)
    {
        byte[] temp = null;
        boolean firstBuffer = true;
        
        try
        {
            ByteArrayBuffer byteBuffer = new ByteArrayBuffer(MAX_BUFFER_SIZE);
            byte[] buffer = new byte[READ_BUFFER_SIZE];
            int startPos = 0;
            int length = 0;

            while (true)
            {
            	length = 0;
                startPos = 0;
                int read = is.read(buffer, 0, READ_BUFFER_SIZE);
    
                if (read > 0)
                {
                	length = read;
                	// skip a UTF-8 byte order mark at the start of the response
                	if(firstBuffer){
                		// The mark is checked only in the first chunk and only if it holds at
                		// least 3 bytes. For EF BB BF 41, startPos becomes 3 and length becomes 1,
                		// so only 0x41 is kept.
                		if(read >= 3){
                			if((buffer[0] & 0xFF) == 0xEF){
                				if((buffer[1] & 0xFF) == 0xBB){
                					if((buffer[2] & 0xFF) == 0xBF){
                						startPos += 3;
                						length -= 3;
                					}
                				}
                			}
                		}
                		firstBuffer = false;
                	}
                	
                    byteBuffer.append(buffer, startPos, length);
                }
                else
                {
                    break;
                }
            }
    
            temp = byteBuffer.toByteArray();
        }
        catch (Exception e)
        {
            Log.e("Nate OpenSDK", e.toString());
            temp = null;
        }

        return temp;
    }

    /**
     * Example: a 3264x2448 file with limits 800x480 doubles resize 1, 2, 4, 8 because 3264/4 = 816
     * > 800. It decodes to about 408x306 and is then scaled to 400 wide, giving 400x300.
     */
    private Bitmap getResizedImageData(String imagePath , int maxWidth,int maxHeight, int sizeGuage,int ReSizeWidth){
        int resizedWidth,resizedHeight;
        
        Bitmap bitmapImage = null;
        try {
            int scaledWidth;
            int scaledHeight;
            resizedWidth = ReSizeWidth;
            
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Reads only the image dimensions, without allocating pixels.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imagePath,opts);
            scaledWidth = opts.outWidth;
            scaledHeight = opts.outHeight;
                        
            int resize = 1;
            while (scaledWidth / resize > maxWidth
                || scaledHeight / resize > maxHeight) {
                resize *= 2;
            }
           
            // This uses integer arithmetic: a sizeGuage of 0 keeps resize unchanged, and 15
            // doubles it.
            resize = resize *  (15+sizeGuage) /15 ;
            
             
            opts = new BitmapFactory.Options();
            opts.inSampleSize = resize;
            System.gc();
            
            bitmapImage = BitmapFactory.decodeFile(imagePath,opts);
            
            // The height comes from the decoded aspect ratio, so the shape is kept: 306/408 × 400
            // = 300.
            if(resizedWidth>0){
                scaledWidth = bitmapImage.getWidth();
                float resizingRate =  (float)bitmapImage.getHeight()/(float)scaledWidth;
                resizedHeight = (int) (resizingRate * (float)resizedWidth);
                
                bitmapImage = Bitmap.createScaledBitmap(bitmapImage, resizedWidth, resizedHeight, true);
            }
            
        } catch (Exception e) {
            // An unreadable file or any decode failure gives null to the caller.
            e.printStackTrace();
            bitmapImage = null;
        }
        
        return bitmapImage;
    }
}
