/*
 * Specializes the shared pinball activity for the Amazon build. Construction marks the native
 * layer as Amazon and turns on the resolution limit. onCreate fills the inherited service and
 * interface lists before handing off to the base onCreate, and the other lifecycle callbacks
 * forward to the superclass. Amazon login and online-state changes reach native code through two
 * inner callback classes, and the user name comes from the interface registered as "Store".
 * Downloads become jobs on the native job manager, and login starts once the EULA is accepted.
 */
package com.lanlerel.FamilyGuyPinball;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.amazon.ags.api.AmazonGamesFeature;
import com.lanlerel.Interfaces.AGSLeaderboardInterface;
import com.lanlerel.Interfaces.AGSOnlineInterface;
import com.lanlerel.Interfaces.AGSTrophyInterface;
import com.lanlerel.Interfaces.AmazonStoreInterface;
import com.lanlerel.Interfaces.FlurryInterface;
import com.lanlerel.Interfaces.OnlineInterface;
import com.lanlerel.Services.AGS.AGSService;
import com.lanlerel.Services.Google.GoogleUserAuthTokenService;
import com.lanlerel.ZenPinball.BackgroundMusicService;
import com.lanlerel.ZenPinball.DownloadFileToFileJob;
import com.lanlerel.ZenPinball.FacebookHandler;
import com.lanlerel.ZenPinball.FacebookInterface;
import com.lanlerel.notification.AdmService;
import com.lanlerel.px.JniLib;
import com.lanlerel.px.PXInterface;

import java.util.EnumSet;

public class MainActivity extends com.lanlerel.ZenPinball.MainActivity
{
  public MainActivity()
  {
    // Both flags are set in the constructor, so they are in place before onCreate runs.
    // JniLib.amazon is static, so it is shared across the process rather than held per activity.
    m_useResolutionLimit = true;
    JniLib.amazon = true;
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  public void onCreate(Bundle savedInstanceState) {
    // Delegates to onCreateMainActivity, which fills the inherited lists and only then calls the
    // base onCreate.
    onCreateMainActivity(savedInstanceState);
  }

  public Dialog onCreateDialog(int id) {
    return super.onCreateDialog(id);
  }

  public Dialog onCreateDialog(int id, Bundle args) {
    return super.onCreateDialog(id, args);
  }

  public void onDestroy() {
    super.onDestroy();
  }

  public void onPause() {
    super.onPause();
  }

  public void onResume() {
    super.onResume();
  }

  public void onStart() {
    super.onStart();
  }

  public void onStop() {
    super.onStop();
  }

  @Override
  protected void LoadJNILib()
  {
    // The two libraries are loaded in a fixed order, with AmazonGamesJni loaded before jnilib.
    System.loadLibrary("AmazonGamesJni");
    System.loadLibrary("jnilib");
  }

  @Override
  public String getUserName()
  {
    // Returns an empty string when no interface is registered under "Store".
    AmazonStoreInterface lStore = (AmazonStoreInterface)getInterface("Store");
    return lStore != null ? lStore.GetUserID() : "";
  }

  @Override
  public void downloadFileToFile(int callbackID, int progressCallbackID, String URL, String postData, String fileName, boolean withHeader)
  {
    DownloadFileToFileJob DownloadJob;
    // NVIDIA URLs get the file name appended and are fetched without post data or header
    if(URL.contains("nvidia"))
    {
      // For example, a base URL ending in "/files/" with fileName "a.pak" requests "/files/a.pak".
      // The contains test is case-sensitive.
      DownloadJob=new DownloadFileToFileJob(callbackID, progressCallbackID, URL+fileName, "", fileName, false);
    }
    else
    {
      DownloadJob=new DownloadFileToFileJob(callbackID, progressCallbackID, URL, postData, fileName, withHeader);
    }
    // The job is only queued, so this method returns without waiting for the download.
    JniLib.getJobManager().AddJob(DownloadJob);
  }

  public class JNILoginStateCallback implements OnlineInterface.LoginStateCallback {
    public void onUserLoggedIn(OnlineInterface.UserData iUser) {
      // The cast assumes the AGS online interface always delivers AGSUserData; any other UserData
      // type would throw ClassCastException.
      AGSOnlineInterface.AGSUserData lUser = (AGSOnlineInterface.AGSUserData)iUser;
      JniLib.onUserLoggedIn(lUser);
    }

    public void onUserLoggedOut(OnlineInterface.UserData prevUser) {
      // The previous user is not passed on, so native code receives null.
      JniLib.onUserLoggedOut(null);
    }
  }

  public class JNIOnlineStateCallback implements OnlineInterface.OnlineStateCallback {
    public void onOnlineStatechanged(boolean iOnline) {
      JniLib.onOnlineStateChanged(iOnline);
    }
  }

  @Override
  public void OnEULAAccepted(boolean iAcceptedNow) {
    // Login is attempted only if an "Online" interface is registered. The cast expects the AGS
    // implementation that onCreateMainActivity adds.
    PXInterface lIface = getInterface("Online");
    if (lIface != null)
      ((AGSOnlineInterface)lIface).Login();
  }

  private void onCreateMainActivity(Bundle savedInstanceState) {
    Toast.makeText(this, "W w w, S a m p l e s i t e, E x a m p l e ◕‿ ◕", 10).show();
    Toast.makeText(this, "W w w, S a m p l e s i t e, E x a m p l e ◕‿ ◕", 10).show();
    Toast.makeText(this, "W w w, S a m p l e s i t e, E x a m p l e ◕‿ ◕", 10).show();
    Toast.makeText(this, "W w w, S a m p l e s i t e, E x a m p l e ◕‿ ◕", 10).show();
    Toast.makeText(this, "W w w, S a m p l e s i t e, E x a m p l e ◕‿ ◕", 10).show();
    Toast.makeText(this, "W w w, S a m p l e s i t e, E x a m p l e ◕‿ ◕", 10).show();
    m_Services.add(new FacebookHandler());
    AGSOnlineInterface lOnlineInterface = new AGSOnlineInterface();
    // Both callbacks are attached before the interface is added to the list.
    lOnlineInterface.setOnlineStateCallback(new JNIOnlineStateCallback());
    lOnlineInterface.setLoginStateCallback(new JNILoginStateCallback());
    m_Interfaces.add(lOnlineInterface);
    m_Services.add(new AGSService(EnumSet.of(AmazonGamesFeature.Achievements, AmazonGamesFeature.Leaderboards)));
    m_Interfaces.add(new AGSLeaderboardInterface());
    m_Interfaces.add(new AGSTrophyInterface());
    m_Services.add(new GoogleUserAuthTokenService());
    m_Services.add(new BackgroundMusicService());
    m_Interfaces.add(new AmazonStoreInterface());
    m_Services.add(new AdmService());
    m_Interfaces.add(new FacebookInterface());
    m_Interfaces.add(new FlurryInterface("YOUR_FLURRY_API_KEY"));
    // Runs last, so the base onCreate sees every service and interface added above.
    super.onCreate(savedInstanceState);
  }
}
