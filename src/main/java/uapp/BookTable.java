/*
 * Shows the current account's books as a three-column table of name, author and publisher.
 * Creation wires the back button and asks the callback hub for the account. The account callback
 * starts an asynchronous request to the book page. The result is parsed into book items, and one
 * row plus a thin black divider is appended per item.
 */
package uapp;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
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
import unnamed.BookItem;
import com.belnevia.bjlhdx.R;
import unnamed.AsyncRequestTask;
import unnamed.JsonParser;
import unnamed.CallbackHub;

public class BookTable extends Activity {
	private TableLayout bookListTable;
	private Button backButton;

	private String mPage="book.aspx";
	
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
		  setContentView(R.layout.book_table_activity);
		bookListTable=(TableLayout)findViewById(R.id.booklist);
		backButton=(Button)findViewById(R.id.btn_back);
		backButton.setOnClickListener(backClickListener);
		
		// Nothing loads until the hub delivers the account, so the table stays empty until then.
		CallbackHub.getInstance().requestAccount(this, new AccountCallback(){

			@Override
			public void onAccount(String account) {
				loadBookTable(account);
			}
			
		});
	}
	
	private void loadBookTable(String account){
		final String url=AppConfig.BASE_URL+mPage;
		// The URL is followed by the "Account" label and the account value in the execute call.
		new AsyncRequestTask(this,"getbooktable"){
			@Override
			public void onResult(String result) {
				// Any parse or view error ends in the same toast, and rows added before the
				// failure stay in the table.
				try{
					ArrayList<BookItem> items=JsonParser.parseBookList(result);
					//写到TABLELAYOUT
					for(BookItem item:items){
						TableRow tr=new TableRow(mContext);
						TextView bookname=new TextView(mContext);
						bookname.setTextColor(Color.BLACK);
						bookname.setText(item.getName());
						bookname.setGravity(Gravity.CENTER_HORIZONTAL);
						// Dividing an int by 3 truncates before Math.ceil sees it, so ceil changes
						// nothing. For a width of 1000 the author and publisher get 333 each and
						// the name gets 1000 - 666 = 334, so the three columns add up to the full
						// width. If the table has not been laid out yet, getWidth is 0 and every
						// column gets width 0.
						bookname.setWidth(bookListTable.getWidth()-(int) Math.ceil(bookListTable.getWidth()/3)*2);
						TextView author=new TextView(mContext);
						author.setTextColor(Color.BLACK);
						author.setText(item.getAuthor());
						author.setGravity(Gravity.CENTER_HORIZONTAL);
						author.setWidth((int) Math.ceil(bookListTable.getWidth()/3));
						TextView publisher=new TextView(mContext);
						publisher.setTextColor(Color.BLACK);
						publisher.setText(item.getPublisher());
						publisher.setGravity(Gravity.CENTER_HORIZONTAL);
						publisher.setWidth((int) Math.ceil(bookListTable.getWidth()/3));
						tr.addView(bookname);
						tr.addView(author);
						tr.addView(publisher);
						bookListTable.addView(tr);
						
				        // A one-pixel-high, full-width black view follows each row as a divider,
				        // so the table gains two children per book.
				        View view = new View(mContext);
				        view.setBackgroundColor(Color.BLACK);
				        view.setLayoutParams(new LinearLayout.LayoutParams(
				                LinearLayout.LayoutParams.FILL_PARENT, 1));
				        bookListTable.addView(view);
					}
				}catch(Exception ex){
					Toast.makeText(mContext, "数据错误", Toast.LENGTH_LONG).show();
				}
			}
		}.execute(url,"Account",account);

		
		
	}
	
	
}
