/*
 * Offers two kinds of image helpers. Instance methods add a scheme prefix (file, assets, drawable,
 * content) to a path and pass it to Universal Image Loader's shared ImageLoader for display, so
 * ImageLoader must be initialised before they run. Static methods work on image files directly:
 * they Base64-encode and decode them, show them in a view, delete them, or test whether a file is
 * an image. The static methods share no state, and most of them catch their own exceptions and
 * return false, null or nothing instead.
 */
package com.obbenix.base.tool;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageUtils {
    /**
     * Created lazily by getInstance, which is synchronized on the class so that concurrent first
     * calls still get one object; it holds no fields of its own.
     */
    private static ImageUtils instance;

    public static synchronized ImageUtils getInstance() {
        if (instance == null) {
            instance = new ImageUtils();
        }
        return instance;
    }

    /*
     * 从SDCard加载图片
     * @param imagePath 该图片在SDCard上的完全限定名
     * @param imageView 显示图片的容器
    */
    public void displayFromSDCard(String imagePath, ImageView imageView) {
        String path = "file://" + imagePath;
        ImageLoader.getInstance().displayImage(path, imageView);
    }

    /**
     * 从相对于 assets 目录的路径加载图片
     *
     * @param imagePath
     * @param imageView
     */
    public void dispalyFromAssets(String imagePath, ImageView imageView) {
        String path = "assets://" + imagePath;
        ImageLoader.getInstance().displayImage(path, imageView);
    }

    /**
     * 从 drawable 文件夹加载图片，或者其他 android 所引用的图片均可
     *
     * @param resID
     * @param imageView
     */
    public void displayFromDrawable(int resID, ImageView imageView) {
        String path = "drawable://" + resID;
        ImageLoader.getInstance().displayImage(path, imageView);
    }

    /**
     * 从contentProvider中加载图片
     *
     * @param imagePath
     * @param imageView
     */
    public void displayFromContent(String imagePath, ImageView imageView) {
        // imagePath is passed without its scheme (authority and path only), because the prefix is
        // added here.
        String path = "content://" + imagePath;
        ImageLoader.getInstance().displayImage(path, imageView);
    }

    /**
     * 把base64编码转换成图片存在本地
     *
     * @param imgStr    base64编码
     * @param imgFilePath 图片名
     * @return
     */
    public static boolean generateImage(String imgStr, String imgFilePath) { // 对字节数组字符串进行Base64解码并生成图片
        // Null input returns false without touching the file system; an empty string still goes on
        // to the decoder.
        if (imgStr == null) // 图像数据为空
            return false;

        // Any exception, whether from decoding or from opening or writing the file, is caught and
        // reported only as false.
        try {
            // Base64解码
            byte[] b = Base64.decode(imgStr);
            for (int i = 0; i < b.length; ++i) {
                if (b[i] < 0) {// 调整异常数据
                    b[i] += 256;
                }
            }
            // 生成图片
            try (OutputStream out = new FileOutputStream(imgFilePath)) {
                out.write(b);
                out.flush();
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 将图片转换成Base64编码的字符串
     *
     * @param path 图片路径
     */
    public static String getImageStr(String path) {
        InputStream inputStream = null;
        byte[] data = null;
        try {
            // The whole file is read into one buffer sized by available(); a missing or unreadable
            // path reaches the catch below.
            inputStream = new FileInputStream(path);
            data = new byte[inputStream.available()];
            inputStream.read(data);
        } catch (IOException e) {
            // A missing or unreadable file gives null, as imageToBase64 does.
            e.printStackTrace();
            return null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Encodes with this package's Base64 helper, whereas imageToBase64 uses
        // android.util.Base64 with DEFAULT flags, which puts line breaks in its output, so the two
        // methods need not give the same text for one file.
        return Base64.encode(data);
    }

    /**
     * 本地图片转换成base64
     *
     * @param imgPath
     * @return
     */
    public static String imageToBase64(String imgPath) {
        // TextUtils.isEmpty covers both null and "", and both return null before any file is
        // opened.
        if (TextUtils.isEmpty(imgPath)) {
            return null;
        }
        String encodeText = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(imgPath);
            byte[] buf = new byte[fis.available()];
            fis.read(buf);
            // encodeText stays null if opening or reading throws, so a failure yields null to the
            // caller.
            encodeText = android.util.Base64.encodeToString(buf, android.util.Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return encodeText;

    }

    /**
     * ShowPic2View 把本地的图片显示在imageview里
     *
     * @param context
     * @param ImagePath 图片本地路径
     * @param iv        显示图片的imageview
     */
    public static void ShowPic2View(Context context, String ImagePath, ImageView iv) {
        // Decoding runs on the calling thread at full size, and context is not used. A missing
        // file is caught and leaves the view unchanged, while data that BitmapFactory cannot
        // decode gives a null bitmap, which clears the view.
        final File file = new File(ImagePath);
        try {
            FileInputStream fis = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(fis);
            iv.setImageBitmap(bitmap);
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * DeletePicFromMobile   删除本地图库的图片
     *
     * @param context
     * @param photoFullName 图片路径
     */
    public static void DeletePicFromMobile(Context context, String photoFullName) {
        try {
            // Looks up the MediaStore image row whose DATA column equals the full path, so that an
            // indexed image is deleted through the content provider and its gallery entry goes
            // with it.
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = MediaStore.Images.Media.query(resolver,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID},
                    MediaStore.Images.Media.DATA + "=?",
                    new String[]{photoFullName}, null);
            if (cursor.moveToFirst()) {
                long id = cursor.getLong(0);
                Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                context.getContentResolver().delete(deleteUri, null, null);
            } else {
                // A path with no MediaStore row is deleted straight from disk, and the boolean
                // result of delete is ignored.
                File pictureFile = new File(photoFullName);
                pictureFile.delete();
            }
            // The cursor is closed after either branch; every exception, including one from a null
            // cursor, is swallowed, so the caller gets no sign of failure.
            cursor.close();
        } catch (Exception e) {

        }


    }


    /**
     * 判断是否是图片文件
     *
     * @param filename
     * @return
     */
    public static boolean isImageFile(String filename) {
        // inJustDecodeBounds reads only the image header and allocates no pixels, and outWidth
        // stays -1 when nothing can be decoded. A text file or a missing path gives false, while a
        // 640x480 JPEG sets outWidth to 640 and gives true.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, options);
        if (options.outWidth == -1) {
            return false;
        } else {
            return true;
        }
    }
}
