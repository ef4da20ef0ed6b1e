package org.velrolia.klara;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.IOException;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.velrolia.klara.common.StyleUtil;

/**
 * The About screen (drawer item ni_about): the app's name and version, and a toolbar item that sends feedback
 * by e-mail (io.reactivex.internal.functions.a kind 11), with the diagnostics log attached encrypted.
 */
public class AboutActivity extends BaseActivity {

    @Override
    public final int getLayoutRes() {
        return R.layout.about;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setTitle(R.string.title_about);
        toolbar.setNavigationOnClickListener(new androidx.appcompat.app.a(7, this));
        toolbar.inflateMenu(R.menu.about);
        toolbar.setOnMenuItemClickListener(new io.reactivex.internal.functions.a(11, this));
        StyleUtil.colorizeToolbarIcons(toolbar);
        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.app_name) + " " + version);
    }

    /** Packs the file into a password-protected (AES) zip in the cache folder shared through the FileProvider. */
    public File encryptFile(File file, char[] password) throws IOException {
        File dir = new File(getCacheDir(), "feedback");
        dir.mkdirs();
        File zip = new File(dir, file.getName() + ".zip");
        zip.delete();
        ZipParameters parameters = new ZipParameters();
        parameters.setEncryptFiles(true);
        parameters.setEncryptionMethod(EncryptionMethod.AES);
        try (ZipFile zipFile = new ZipFile(zip, password)) {
            zipFile.addFile(file, parameters);
        }
        return zip;
    }
}
