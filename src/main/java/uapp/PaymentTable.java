/*
 * Shows the current account's payment records as four columns: time, amount, balance and remark.
 * The activity wires the back button, then waits for the callback hub to supply the account. It
 * then requests the payment page asynchronously, parses the reply into payment items and appends a
 * row and a black divider for each item. Parse or view errors end in a single toast.
 */
package uapp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import unnamed.AccountCallback;
import unnamed.AppConfig;
import unnamed.PaymentItem;
import com.belnevia.bjlhdx.R;
import unnamed.AsyncRequestTask;
import unnamed.JsonParser;
import unnamed.CallbackHub;

public class PaymentTable extends Activity {
	private TableLayout paymentListTable;
	private Button backButton;

	private String mPage="payment.aspx";
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		  setContentView(R.layout.payment_table_activity);
		paymentListTable=(TableLayout)findViewById(R.id.paymentlist);
		backButton=(Button)findViewById(R.id.pbtn_back);
		backButton.setOnClickListener(backClickListener);
		
		// Loading starts only in this callback, so the table is empty until the account arrives.
		CallbackHub.getInstance().requestAccount(this, new AccountCallback(){

			@Override
			public void onAccount(String account) {
				// Writes the account to the verbose log under the tag "ddd".
				Log.v("ddd","account:"+account);
				loadPaymentTable(account);
			}
			
		});
	}
	
	private void loadPaymentTable(String account){
		final String url=AppConfig.BASE_URL+mPage;
		// The task uses the label "getbooktable", the same label the book table passes.
		new AsyncRequestTask(this,"getbooktable"){

			@Override
			public void onResult(String result) {
				try{
					// The rows are appended as parsed, and a failure part way leaves earlier rows
					// visible above the toast.
					ArrayList<PaymentItem> items=JsonParser.parsePaymentList(result);
					for(PaymentItem item:items){
						TableRow tr=new TableRow(mContext);
						TextView ptime=new TextView(mContext);
						ptime.setTextColor(Color.BLACK);
						ptime.setText(item.getTime());
						ptime.setGravity(Gravity.CENTER_HORIZONTAL);
						// The integer division makes ceil a no-op here. For a width of 1000:
						// 1000/4 = 250, so time gets 1000 - 750 = 250, amount 250 and balance 250.
						ptime.setWidth(paymentListTable.getWidth()-(int)Math.ceil(paymentListTable.getWidth()/4)*3);
						TextView pamount=new TextView(mContext);
						pamount.setTextColor(Color.BLACK);
						pamount.setText(item.getAmount());
						pamount.setGravity(Gravity.CENTER_HORIZONTAL);
						pamount.setWidth((int) Math.ceil(paymentListTable.getWidth()/4));
						TextView pbalance=new TextView(mContext);
						pbalance.setTextColor(Color.BLACK);
						pbalance.setText(item.getBalance());
						pbalance.setGravity(Gravity.CENTER_HORIZONTAL);
						pbalance.setWidth((int) Math.ceil(paymentListTable.getWidth()/4));
						TextView premark=new TextView(mContext);
						premark.setTextColor(Color.BLACK);
						premark.setText(item.getRemark());
						premark.setGravity(Gravity.CENTER_HORIZONTAL);
						// Dividing by the double 3.5 keeps the fraction, so ceil does round up.
						// For a width of 1000 the remark gets ceil(285.71) = 286. The four widths
						// then total 1036.
						premark.setWidth((int) Math.ceil(paymentListTable.getWidth()/3.5));
						tr.addView(ptime);
						tr.addView(pamount);
						tr.addView(pbalance);
						tr.addView(premark);
						paymentListTable.addView(tr);
						
				        // Each payment adds two children to the table: its row and this one-pixel
				        // black divider.
				        View view = new View(mContext);
				        view.setBackgroundColor(Color.BLACK);
				        view.setLayoutParams(new LinearLayout.LayoutParams(
				                LinearLayout.LayoutParams.FILL_PARENT, 1));
				        paymentListTable.addView(view);
					}
				}catch(Exception ex){
					Toast.makeText(mContext, "数据错误", Toast.LENGTH_LONG).show();
				}
			}
			
		}.execute(url,"Account",account);
		
	}
	
	
}
