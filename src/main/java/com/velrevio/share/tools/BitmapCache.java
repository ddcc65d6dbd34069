/*
 * Keeps decoded bitmaps in one shared instance, each held by a soft reference so the garbage
 * collector may reclaim it under memory pressure. getBitmap looks up the table by path plus
 * thumbnail flag. On a miss, createBitmap decodes the image in two passes, first for its size and
 * then scaled down. Web addresses are first copied to a file on the SD card by downCache. When a
 * bitmap is collected, its reference lands in the queue, and cleanCache drops its key before each
 * insert.
 */
package com.velrevio.share.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import com.velrevio.share.activity.R;
import com.velrevio.share.base.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;

public class BitmapCache {
 /**
  * Created on the first getInstance call and reused after that.
  */
 private static BitmapCache cache;
 /**
  * Keys join the path and the flag, so "/a.jpg" with true becomes "/a.jpgtrue" and the thumbnail
  * and full image of one path get separate entries.
  */
 private Hashtable<String, BitmapRef> bitmapRefs;	//Map的子类，是一个java产生的hashTable（table）
 private ReferenceQueue<Bitmap> referenceQueue;		//软引用队列
 
 private class BitmapRef extends SoftReference<Bitmap>{	//软引用类 SoftReference<T>提供了对任意对象的“软引用”的实现
   /** 
    * key for this reference.
    */
   private String _key = "";
   
   public BitmapRef(Bitmap bmp, ReferenceQueue<Bitmap> q,String key) {
     super(bmp, q);			//super() 继承父类的构造方法 referent为SoftReference的软引用对象
     _key = key;
   }
 }
 
 private BitmapCache(){
   bitmapRefs = new Hashtable<String, BitmapRef>();
   referenceQueue = new ReferenceQueue<Bitmap>();
 }
 
 public static BitmapCache getInstance(){
   if(cache == null){
     cache = new BitmapCache();
   }  
   return cache;
 }
 
 private void addCacheBitmap(Bitmap bmp,String key){	//设置缓存区图片
   // Removes entries whose bitmaps were already collected, so the table does not fill with empty
   // references.
   cleanCache();
   BitmapRef ref = new BitmapRef(bmp, referenceQueue, key);
   bitmapRefs.put(key, ref);
 }

 public Bitmap getBitmap(Context context, String filePath, boolean isThumbnail) throws MalformedURLException, IOException{
      Bitmap bitmapImage=null;
      if(bitmapRefs.containsKey(filePath+isThumbnail)){		//查看bitmapRefs中是否包含该路径对应的图片，make sure image is not collected
        BitmapRef ref = bitmapRefs.get(filePath+isThumbnail);
        // The reference may have been cleared by the collector, leaving null, which then falls
        // through to a fresh decode.
        bitmapImage = ref.get();
      }
   
      if(bitmapImage == null){
          if(isThumbnail){
            // Thumbnails decode with a size bound of 150 and are then cut to 80x80, after which
            // the larger source bitmap is recycled.
            Bitmap bitmap = createBitmap(context,filePath,150, isThumbnail);
            bitmapImage = ThumbnailUtils.extractThumbnail(bitmap, 80, 80);
            if(bitmap!=null){
              bitmap.recycle();
            }
            System.gc();
          }else{
            bitmapImage = createBitmap(context,filePath,400, isThumbnail);
          }
        
          addCacheBitmap(bitmapImage,filePath+isThumbnail);
      }
   return bitmapImage;
 }
 
 private Bitmap createBitmap(Context context, String filePath, int maxSize, boolean isThumbnail) 
     throws MalformedURLException, FileNotFoundException, IOException{
      InputStream stream;
   if(filePath.startsWith("http")){
     stream = downCache(filePath, isThumbnail);// 网络图片先下载到本地缓存
   }else{
     stream = new FileInputStream(filePath);
   }
      
      if (stream == null) {
        return BitmapFactory.decodeResource(context.getResources(),
              R.drawable.image_icon);
      }
      
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inSampleSize = 1 ;
      // This pass only fills in the image's width and height in options and allocates no pixels.
      options.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(stream, null, options);// 将流解析为bitmap对象
      // 计算压缩比例
      options.inSampleSize = ImageUtil.computeSampleSize(options, maxSize);
      // Decode bitmap with inSampleSize set
      options.inJustDecodeBounds = false;
      options.inDither = false;
      options.inPreferredConfig = Bitmap.Config.ARGB_8888;
      
      // The first stream was read through by the size pass, so it is closed and a new one is
      // opened. For a web address, the second downCache call finds the cached file and does not
      // download again.
      if(stream!=null) stream.close();
      //download input stream
      if(filePath.startsWith("http")){
        stream = downCache(filePath, isThumbnail);
      }else{
        stream = new FileInputStream(filePath);
      }
      Bitmap img =BitmapFactory.decodeStream(stream, null, options);
      
      if(stream!=null) stream.close();
      return img;
 }
 
 
  public File getDownFile(String address, boolean isThumbnail){		//判断需要路径
    // The file name is the whole address with "_" for each character other than letters, digits,
    // "." and "-", so addresses that end alike (a photo's Thumbnails and MediaItems) are kept apart.
    String fileName = address.replaceAll("[^\\w.-]", "_");
    // Thumbnails and full images are stored in different directories.
    String dirName = isThumbnail?Constants.thumbnailCacheSpace:Constants.cacheSpace;
    return new File(Util.getSDCardPath()+dirName+fileName);	//获取SD卡路径
  }
  
  public InputStream downCache(String address, boolean isThumbnail)throws IOException{	//存储进缓存区
    File toCacheFile = getDownFile(address,isThumbnail);
    // An existing file is reused as is, so each address is downloaded at most once.
    if (!toCacheFile.exists()) {
      //下载图片
      URL url = new URL(address);		//创建url对象
      URLConnection conn = url.openConnection();	//得到Connection 创建连接对象
      conn.setConnectTimeout(5000);
      InputStream is = conn.getInputStream();		//得到网络返回的输入流
      OutputStream os = new FileOutputStream(toCacheFile);	//得到图片存取的路径
      boolean done = false;
      try {
        byte[] bs = new byte[1024 * 50];
        int len;
        while ((len = is.read(bs)) != -1) {		//将属于图片的输入流写到本地缓存区
          os.write(bs, 0, len);
        }
        // Set only after the whole body has been copied without an exception.
        done = true;
      } finally {
        if (is != null)
          is.close();
        if (os != null)
          os.close();
        // A broken download leaves no file, so it is not taken for the whole image later.
        if (!done)
          toCacheFile.delete();
      }
    }
    
    // The caller owns this stream and must close it.
    return new FileInputStream(toCacheFile);
  }
 
 private void cleanCache() {				//清除缓存区图片
   BitmapRef ref = null;
   // poll does not block. Each returned reference is one whose bitmap has been collected.
   while ((ref = (BitmapRef)referenceQueue.poll()) != null) {
     bitmapRefs.remove(ref._key);			//将缓存区属性去除
   }
 }
 
 public void clearCache() {					//清除所有缓存区
   cleanCache();
   // Drops only the table's references. Bitmaps still held elsewhere stay alive.
   bitmapRefs.clear();				//清空缓存区属性
   System.gc();				//清空缓存区图片
   System.runFinalization();
 }
}

/*
 * 下载》压缩》显示》缓存
 */
