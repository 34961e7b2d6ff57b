// Stand-in for Luban (top.zibin.luban.Luban): compresses an image on a worker thread. A file at or
// under ignoreBy KB comes back unchanged; a larger one is decoded, scaled down and written as JPEG
// to the app's cache dir until it fits. onStart, onSuccess and onError run on the main thread.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Luban {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private static final int MAX_SIDE = 2048;
        private static final int MIN_SIDE = 64;

        private final Context context;
        private File file;
        private int ignoreByKb = 100;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder load(File file) {
            this.file = file;
            return this;
        }

        public Builder ignoreBy(int size) {
            this.ignoreByKb = size;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            final Handler main = new Handler(Looper.getMainLooper());
            final OnCompressListener l = listener;
            // Called on the main thread, onStart runs before launch returns; Luban itself always
            // posts onStart through its handler from the background job, so there it arrives after
            // launch returns.
            if (Looper.myLooper() == Looper.getMainLooper())
                l.onStart();
            else
                main.post(l::onStart);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final File result = compress();
                        main.post(() -> l.onSuccess(result));
                    } catch (final Throwable e) {
                        main.post(() -> l.onError(e));
                    }
                }
            }, "luban").start();
        }

        private File compress() throws IOException {
            long limit = ignoreByKb * 1024L;
            if (file.length() <= limit)
                return file;

            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (bounds.outWidth / options.inSampleSize > MAX_SIDE || bounds.outHeight / options.inSampleSize > MAX_SIDE)
                options.inSampleSize *= 2;
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            if (bitmap == null)
                throw new IOException("cannot decode image " + file);

            byte[] data;
            // Re-encodes at JPEG quality 80 and shrinks each side to three quarters until the
            // bytes fit the limit or a side reaches 64 px; Luban instead picks one sample size
            // from the image's proportions and encodes once at quality 60.
            while (true) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                data = out.toByteArray();
                if (data.length <= limit || bitmap.getWidth() <= MIN_SIDE || bitmap.getHeight() <= MIN_SIDE)
                    break;
                Bitmap smaller = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * 3 / 4, bitmap.getHeight() * 3 / 4, true);
                bitmap.recycle();
                bitmap = smaller;
            }
            bitmap.recycle();

            File out = new File(context.getCacheDir(), "luban_" + System.nanoTime() + ".jpg");
            try (FileOutputStream fos = new FileOutputStream(out)) {
                fos.write(data);
            }
            return out;
        }
    }
}
