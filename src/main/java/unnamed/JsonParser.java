package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;

/** The uapp answers: JSON lists of books and payments, and one day's timetable object. No answer (null) throws. */
public class JsonParser {
	private static final Gson gson = new Gson();

	public static ArrayList<BookItem> parseBookList(String json) throws IOException {
		return gson.getAdapter(new TypeToken<ArrayList<BookItem>>() {}).fromJson(json);
	}

	public static ArrayList<PaymentItem> parsePaymentList(String json) throws IOException {
		return gson.getAdapter(new TypeToken<ArrayList<PaymentItem>>() {}).fromJson(json);
	}

	public static TimetableItem parseTimetable(String json) throws IOException {
		return gson.getAdapter(TimetableItem.class).fromJson(json);
	}
}
