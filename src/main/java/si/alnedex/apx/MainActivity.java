/*
 * Shows the ads as a list, opens DetailActivity for a tapped ad and opens SettingsActivity from
 * the menu. The ads are fetched from list.php on a background thread into the shared Data list.
 * Data.isMainLoaded is true from onCreate until onDestroy. The adapter is attached on the UI
 * thread only after the fetch ends, whether it succeeded or not.
 */
package si.alnedex.apx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Data.isMainLoaded = true;

		final ListView listView = new ListView(this);
		setContentView(listView);
		// The adapter wraps the shared list itself, so rows added elsewhere, such as by the push
		// receiver, reach the screen without any change notice.
		final ArrayAdapter<Data.Row> adapter = new ArrayAdapter<Data.Row>(this, android.R.layout.simple_list_item_1, Data.getInstance().data) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView view = (TextView)super.getView(position, convertView, parent);
				Data.Row row = getItem(position);
				// Fields go into the markup as they are, so any tags in them take effect; a new ad
				// shows as bold "Kuhar", a line break, then "Gostilna, Ljubljana".
				view.setText(Html.fromHtml((row.isNew ? "<b>" + row.title + "</b>" : row.title) + "<br>" + row.company + ", " + row.location));
				return view;
			}
		};
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// DetailActivity gets the same "adId" extra that the notification intent carries.
				startActivity(new Intent(MainActivity.this, DetailActivity.class).putExtra("adId", adapter.getItem(position).adId));
			}
		});

		new Thread(new Runnable(){
			@Override
			public void run(){
				try {
					JSONArray ads = new JSONArray(EntityUtils.toString(new DefaultHttpClient().execute(new HttpGet(Data.apiEp + "list.php")).getEntity(), "UTF-8"));
					// Clearing happens only after the download and parse succeed, so a failed
					// request keeps the earlier rows; a failure partway through the loop keeps
					// only the rows added so far.
					Data.getInstance().data.clear();
					for (int i = 0; i < ads.length(); i++) {
						Data.getInstance().addRow(ads.getJSONObject(i));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable(){
					@Override
					public void run(){
						listView.setAdapter(adapter);
					}
				});
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Data.isMainLoaded = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// There is only one item, so onOptionsItemSelected opens settings for any selection.
		menu.add("Nastavitve");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		startActivity(new Intent(this, SettingsActivity.class));
		return true;
	}
}
