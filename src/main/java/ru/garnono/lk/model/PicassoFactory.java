package ru.garnono.lk.model;

import android.content.Context;
import android.net.Uri;

import com.squareup.a.s;
import com.squareup.a.t;
import com.squareup.okhttp.OkHttpClient;

public class PicassoFactory {
    private static t instance = null;

    private PicassoFactory(Context context) {
        // Uses the client's default certificate and hostname checks.
        OkHttpClient client = new OkHttpClient();

        instance = new t.a_2(context)
                .a(new s(client))
                .a(new t.c_2() {
                    @Override
                    public void a(t picasso, Uri uri, Exception exception) {
                        // Load failures are ignored.
                    }
                })
                .a();
    }

    public static t getPicasso(Context context){
        if(instance == null)
            new PicassoFactory(context);

        return  instance;
    }

}
