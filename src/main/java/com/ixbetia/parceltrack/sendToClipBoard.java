/*
 * Takes the text extra of the launching intent, puts it on the clipboard through the older text
 * ClipboardManager, shows a toast and finishes at once, so no screen stays open.
 */
package com.ixbetia.parceltrack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.widget.Toast;

// Copies shared text to the clipboard
public class sendToClipBoard extends Activity {
    @SuppressWarnings("deprecation")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        android.text.ClipboardManager cm = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        Intent source = getIntent();
        // For a vCard stream, it queries the shared URI and only logs the cursor's column names;
        // the copied text comes from EXTRA_TEXT either way.
        if (source.hasExtra(Intent.EXTRA_STREAM)) {
            if ("text/x-vcard".equals(source.getType())) {
                Uri vcardUri = (Uri) source.getExtras().get(
                        Intent.EXTRA_STREAM);
                Cursor cursor = managedQuery(vcardUri, null, null, null, null);
                // A new cursor sits before its first row, so isFirst is false and moveToFirst
                // runs.
                if (cursor != null && !cursor.isFirst()) {
                    cursor.moveToFirst();
                    String[] cols = cursor.getColumnNames();
                    for (String col : cols) {
                        Log.d("foo", col);
                    }
                }
            }
        }

        cm.setText(source.getCharSequenceExtra(Intent.EXTRA_TEXT));

        Toast.makeText(this, R.string.text_copied, Toast.LENGTH_SHORT).show();
        finish();
    }
}
