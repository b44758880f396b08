package com.raldebex.inter;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ListActivity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.raldebex.inter.utils.Util;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Forum sign-in, opened by the forum services when the server does not know the user. Lists the
 * device's Google accounts; a tap signs that account in and stores the session cookie that every
 * later forum post sends.
 */
public class AccountsActivity extends ListActivity {

	private Account[] accounts;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accounts_activity);

		// Only Google accounts are listed. The array order is the row order that onListItemClick
		// indexes. With no account the list stays empty.
		accounts = AccountManager.get(this).getAccountsByType("com.google");
		String[] names = new String[accounts.length];
		for (int i = 0; i < accounts.length; i++) {
			names[i] = accounts[i].name;
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView listView, View v, int position, long id) {
		// The position indexes accounts directly, because names was filled in the same order.
		new SignIn().execute(accounts[position].name);
	}

	/**
	 * Signs the account in; on a 200 answer keeps the "name=value" part of its Set-Cookie header
	 * under Util.AUTH_COOKIE, read back by Util.getCookie.
	 */
	private class SignIn extends AsyncTask<String, Void, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {
			String accountName = params[0];
			try {
				URL url = new URL(Util.getBaseUrl(AccountsActivity.this) + "signin?account=" + URLEncoder.encode(accountName, "UTF-8"));
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return false;
				}
				// Keeps only the text before the first ';', dropping attributes such as Path or
				// Expires. An answer without Set-Cookie throws here and ends in the failure
				// branch.
				String cookie = conn.getHeaderField("Set-Cookie").split(";")[0];

				SharedPreferences.Editor editor = Util.getSharedPreferences(AccountsActivity.this).edit();
				editor.putString(Util.AUTH_COOKIE, cookie);
				editor.putString(Util.ACCOUNT_NAME, accountName);
				// A synchronous write is acceptable on this background thread. Cookie and account
				// name are stored together.
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// Sign-in succeeded, so control goes back to the screen that opened it.
				finish();
			} else {
				Toast.makeText(AccountsActivity.this, R.string.accounts_signin_error, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
