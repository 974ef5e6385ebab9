/*
 * Shared setup for the document-source tests: signIn logs the demo account in through api() and
 * stores the answer in DoubleA, and pdf writes an iText PDF with a chosen page count and an
 * optional user password. uploaded sends a file's bytes through upload() and attaches the answer
 * to a FileProvider. The row helpers find each row from rows() by the text of its titleView.
 */
package com.dravonex.fastprint.drive;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravonex.fastprint.AppTestCase;
import com.dravonex.fastprint.DoubleA;
import com.dravonex.fastprint.R;
import com.dravonex.fastprint.models.FileProvider;
import com.dravonex.fastprint.models.data.common.SignInResponse;
import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.nio.file.Files;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.BackendStandIn;

/** Helpers of the document tests: a signed-in user, PDFs to pick, and the rows a list shows. */
abstract class DocumentScreens extends AppTestCase {

    static void signIn() throws Exception {
        SignInResponse response = api().loginWithEmail(BackendStandIn.DEMO_EMAIL, BackendStandIn.DEMO_PASSWORD,
                "android", "email").execute().body();
        // login takes the whole response and setUser the user inside it, so a null body would fail
        // here with a NullPointerException.
        DoubleA.getInstance().login(response);
        DoubleA.getInstance().setUser(response.getUser());
    }

    /** A PDF of this many pages; with a user password when one is given. */
    static File pdf(File file, int pages, String password) throws Exception {
        // Creates any missing parent folders before the stream opens, for example Docs for
        // Docs/inner.pdf.
        file.getParentFile().mkdirs();
        Document document = new Document();
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(file));
        if (password != null) {
            // Encryption is set before document.open, as iText requires. Readers need the given
            // password, "owner" is the owner password, and only printing is allowed.
            writer.setEncryption(password.getBytes(), "owner".getBytes(), PdfWriter.ALLOW_PRINTING,
                    PdfWriter.STANDARD_ENCRYPTION_128);
        }
        document.open();
        for (int i = 1; i <= pages; i++) {
            // iText ignores newPage on a page that is still empty, so the first pass adds no blank
            // page and pages=2 gives exactly two pages.
            document.newPage();
            document.add(new Paragraph("Page " + i));
        }
        document.close();
        return file;
    }

    /** Uploads the file the way the app does and returns the document the preview is opened with. */
    static FileProvider uploaded(File file) throws Exception {
        FileProvider provider = FileProvider.create(file.getName(), file);
        provider.setConvertsUploadResponse(upload(file.getName(), Files.readAllBytes(file.toPath())));
        return provider;
    }

    static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(list)) {
            titles.add(((TextView) row.findViewById(R.id.titleView)).getText().toString());
        }
        return titles;
    }

    static View row(RecyclerView list, String title) {
        for (View row : rows(list)) {
            if (title.equals(((TextView) row.findViewById(R.id.titleView)).getText().toString())) {
                return row;
            }
        }
        // The failure lists the titles actually shown, so a missing row is easy to diagnose. When
        // titles repeat, the first matching row is the one returned.
        throw new AssertionError("no row " + title + " in " + titles(list));
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
