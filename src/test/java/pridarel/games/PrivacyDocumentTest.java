package pridarel.games;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.zensania.pridarel.baohuangv.vivo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyDocumentTest {

    /**
     * Clicks the link at the given index in the consent text and returns the dialog it opened. The
     * text must hold exactly four links.
     */
    private static Dialog tap(SplashActivity splash, int link) {
        TextView context = splash.findViewById(R.id.context);
        Spanned text = (Spanned) context.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(4, links.length);
        links[link].onClick(context);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void linksOpenTheirDocumentAndCloseDismissesIt() {
        SplashActivity splash = AppRun.launch().get();
        AppRun.waitFor(() -> splash.findViewById(R.id.surebtn) != null);

        Dialog protocol = tap(splash, 0);
        assertEquals("用户服务协议", ((TextView) protocol.findViewById(com.pridarel.lib.R.id.title)).getText().toString());
        String lines = ((TextView) protocol.findViewById(R.id.context)).getText().toString();
        assertTrue(lines.startsWith("用户服务协议\n一、本协议是您与我们之间"));
        // Close must dismiss the document before the next one is opened from the same screen.
        protocol.findViewById(R.id.close).performClick();
        assertFalse(protocol.isShowing());

        // Link 3 is the one that opens the privacy policy.
        Dialog privacy = tap(splash, 3);
        assertEquals("隐私保护政策", ((TextView) privacy.findViewById(com.pridarel.lib.R.id.title)).getText().toString());
        assertTrue(((TextView) privacy.findViewById(R.id.context)).getText().toString().startsWith("隐私保护政策\n"));
        assertTrue(privacy.isShowing());
    }
}
