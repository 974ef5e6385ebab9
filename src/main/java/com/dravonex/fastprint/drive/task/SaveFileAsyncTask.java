/*
 * Downloads a URL with a GET from the shared OkHttpClient into a temp file created by
 * IOFileUtils.createTmp and returns a FileProvider that pairs the given name with that file. The
 * class is abstract, so it is used through subclasses, which receive the result on the main thread
 * in onPostExecute.
 */
package com.dravonex.fastprint.drive.task;

import android.os.AsyncTask;
import android.util.Log;

import com.dravonex.fastprint.framework.ioc.ServiceLocator;
import com.dravonex.fastprint.framework.utils.IOFileUtils;
import com.dravonex.fastprint.models.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

public abstract class SaveFileAsyncTask extends AsyncTask<Void, Void, FileProvider> {

    /**
     * Used both to create the temp file and as the provider's name.
     */
    private final String name;
    private final String url;

    public SaveFileAsyncTask(String url, String name) {
        this.name = name;
        this.url = url;
    }

    @Override
    protected FileProvider doInBackground(Void... voids) {
        FileOutputStream fos = null;
        try {
            // On a non-2xx status nothing is written, so the returned provider points to the temp
            // file exactly as createTmp left it.
            File file = IOFileUtils.createTmp(name);
            try (Response response = getOkHttpClient().newCall(createRequest()).execute()) {
                if (response.isSuccessful()) {
                    fos = new FileOutputStream(file);
                    IOUtils.copy(response.body().byteStream(), fos);
                }
            }
            // The provider is created even when the response failed
            return FileProvider.create(name, file);
        } catch (IOException e) {
            // Any IOException, from creating the file, the call or the copy, is logged and leads
            // to the null return below.
            Log.e("ERROR : ", e.getMessage());
        } finally {
            // The output stream is opened outside the try-with-resources, so it is closed here
            // whether or not the copy completed.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * @return The request
     */
    private Request createRequest() {
        return new Request
                .Builder()
                .get()
                .url(url)
                .build();
    }

    private OkHttpClient getOkHttpClient() {
        return ServiceLocator.getInstance().getService(OkHttpClient.class);
    }

}
