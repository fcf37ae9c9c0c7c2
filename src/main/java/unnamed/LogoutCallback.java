package unnamed;

public interface LogoutCallback {
    void onStart();

    void onSuccess();

    void onFailure(Exception ex);
}
