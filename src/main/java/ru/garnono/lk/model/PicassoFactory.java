/*
 * Lazily builds one shared Picasso instance that downloads through an OkHttp client and ignores
 * load failures. getPicasso builds it on the first call. The private constructor assigns the
 * static field as a side effect instead of returning a value, so later calls reuse the instance
 * and ignore their context argument.
 */
package ru.garnono.lk.model;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.squareup.okhttp.OkHttpClient;

public class PicassoFactory {
    private static Picasso instance = null;

    private PicassoFactory(Context context) {
        // Uses the client's default certificate and hostname checks.
        OkHttpClient client = new OkHttpClient();

        instance = new Picasso.Builder(context)
                .downloader(new OkHttpDownloader(client))
                .listener(new Picasso.Listener() {
                    @Override
                    public void onImageLoadFailed(Picasso picasso, Uri uri, Exception exception) {
                        // Load failures are ignored.
                    }
                })
                .build();
    }

    public static Picasso getPicasso(Context context){
        if(instance == null)
            new PicassoFactory(context);

        return  instance;
    }

}
