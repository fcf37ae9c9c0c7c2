/*
 * Holds one book's name, author and publisher; here the fields are only read, through getters.
 */
package unnamed;

public class BookItem {
	private String name;
	private String author;
	private String publisher;

	public String getName() {
		return name;
	}

	public String getAuthor() {
		return author;
	}

	public String getPublisher() {
		return publisher;
	}
}
