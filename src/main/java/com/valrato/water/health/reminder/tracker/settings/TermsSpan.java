/*
 * A clickable text span that opens the terms web page through an ACTION_VIEW intent. It keeps the
 * default link drawing except for the underline, which it turns off.
 */
package com.valrato.water.health.reminder.tracker.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public final class TermsSpan extends ClickableSpan {
    final AgreementHelper helper;
    final Context context;

    public TermsSpan(AgreementHelper helper, Context context) {
        this.helper = helper;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        try {
            String TARGET_URL = "http://terms.example/agreement/tos.html";
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);

            intent.setData(Uri.parse(TARGET_URL));

            // If starting the viewer throws, for example because no installed app handles the
            // link, the exception is caught and printed instead of crashing the screen.
            context.startActivity(intent);
        }
        catch (Exception e){
            e.printStackTrace();

        }
    }

    @Override
    public final void updateDrawState(TextPaint textPaint) {
        super.updateDrawState(textPaint);
        textPaint.setUnderlineText(false);
    }


}
