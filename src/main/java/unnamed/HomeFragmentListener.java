/*
 * Callbacks that a hosting activity implements to hear from home fragments.
 */
package unnamed;

public interface HomeFragmentListener {
    void onHomeReady();

    void onFragmentStarted(BaseHomeFragment fragment);

    void openUrl(String url);

    void onNicknameChanged(String nickname);

    void onLogout();
}
