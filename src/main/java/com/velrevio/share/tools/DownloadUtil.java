/*
 * Downloads a URL into a file with Apache HttpClient and broadcasts the progress as a percentage
 * after each chunk. It returns a string resource id for the outcome: sure on success, open_message
 * when the declared length exceeds maxLength, and connection_error on any exception.
 */
package com.velrevio.share.tools;

import android.content.Context;
import android.content.Intent;

import com.velrevio.share.activity.R;
import com.velrevio.share.base.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.NumberFormat;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadUtil {
  /* 下载 */
  public static int downloadFile(Context context,String url,File downloadFile,int maxLength){
    InputStream in = null;
    OutputStream out = null;
    Intent intent = new Intent(Constants.DOWN_PERCENTAGE);
    NumberFormat nf = NumberFormat.getPercentInstance();		//百分比格式
    nf.setMaximumFractionDigits(2);
    HttpClient client = new DefaultHttpClient();
    try {   
      HttpGet request = new HttpGet(url);
      HttpResponse response= client.execute(request);
      HttpEntity entity = response.getEntity();
      //文件过大
      long length = entity.getContentLength();
      // A maxLength of -1 turns the limit off. An unknown content length is reported as -1, which
      // never exceeds a limit.
      if(maxLength!=-1 && length> maxLength){
        return R.string.open_message;
      }
            
      out = new FileOutputStream(downloadFile);
      in = entity.getContent();
      final int buffer_size = 1024 * 500;
      byte[] b = new byte[buffer_size];
      int len;
      long sum=0;
      while ((len = in.read(b)) != -1) {
        out.write(b, 0, len);         
        sum+=len;
        // With two fraction digits, 250000 of 1000000 bytes formats as 25%, and 123456 of 1000000
        // as 12.35%.
        intent.putExtra("percentage",nf.format((double)sum/(double)length));
        context.sendBroadcast(intent);
      }         
      in.close();
      out.close();      
      Util.mountSDcard(context);
      return R.string.sure;
    } catch (Exception e) {   
      e.printStackTrace(); 
      try {   
        if(out!=null) out.close();   
        if(in!=null) in.close();   
      } catch (IOException e1) {   
        e1.printStackTrace();   
      }   
      return R.string.connection_error;
    } finally {
      // Closes the connection, also of a file refused as too large.
      client.getConnectionManager().shutdown();
    }
  }
}
