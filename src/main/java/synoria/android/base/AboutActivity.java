/*
 * Shows the about screen from its layout and turns one text view into a tappable external web
 * link.
 */
package synoria.android.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import synoria.android.R;

public class AboutActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        TextView pandoraWeb = findViewById(R.id.url_pandora);
        pandoraWeb.setText(Html.fromHtml("<a href='http://pandorafms.com/'>" + "PandoraFMS.com" + "</a>"));
        // Without LinkMovementMethod the anchor is drawn as a link but taps on it do nothing.
        pandoraWeb.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
