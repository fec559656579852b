/*
 * Shows the single row named by the intent's "adId" extra, taken from the shared Data singleton.
 * If no row matches, it leaves at once through onBackPressed. Otherwise it fills the text views,
 * several as HTML with bold labels, loads a banner ad, and opens the row's link in a browser when
 * the button is tapped. On back, it starts MainActivity first unless Data.isMainLoaded says it is
 * already open.
 */
package si.alnedex.apx;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class DetailActivity extends Activity {
	
	private Data.Row row = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		
		// Requires the launching intent to carry extras; a null lookup result is handled just
		// below.
		String adId = getIntent().getExtras().getString("adId");
		row = Data.getInstance().getRowByAdId(adId);
		if (row == null) {
			onBackPressed();
			// Returning here stops the view setup from reading fields of a null row.
			return;
		}
		
		TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtTitle.setText(row.title);
		TextView txtDescription = (TextView)findViewById(R.id.txtDescription);
		txtDescription.setText(Html.fromHtml(row.description));
		txtDescription.setMovementMethod(new ScrollingMovementMethod());
		TextView txtCompany = (TextView)findViewById(R.id.txtCompany);
		txtCompany.setText(Html.fromHtml("<b>Podjetje: </b>" + row.company));
		TextView txtAdDate = (TextView)findViewById(R.id.txtAdDate);
		// Shows only the first 10 characters of the date string.
		txtAdDate.setText(Html.fromHtml("<b>Datum objave: </b>" + row.date.substring(0, 10)));
		TextView txtRegion = (TextView)findViewById(R.id.txtRegion);
		txtRegion.setText(Html.fromHtml("<b>Kraj: </b>" + row.location));
		TextView txtWorkArea = (TextView)findViewById(R.id.txtWorkArea);
		txtWorkArea.setText(Html.fromHtml(row.workarea));

		// Ads
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		Button btnMoreInfo = (Button)findViewById(R.id.btnMoreInfo);
		btnMoreInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The link is parsed when the button is tapped, using the row chosen in onCreate.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(row.link));
				startActivity(browserIntent);
			}
		});
	}

	@Override
	public void onBackPressed() {
		// When the main screen was never opened, it is started here so that finishing this screen
		// still leaves it in place.
		if (!Data.isMainLoaded) {
			Intent mainI = new Intent(this, MainActivity.class);
			startActivity(mainI);
		}
		finish();
	}
}
