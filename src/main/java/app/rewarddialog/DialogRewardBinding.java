package app.rewarddialog;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.dorvira.picnic.R;

/**
 * Binds dialog_reward, the "watch a video to remove ads" dialog.
 */
public final class DialogRewardBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;
  @NonNull
  public final TextView subtitleText;
  @NonNull
  public final ProgressBar rewardLoadingView;
  @NonNull
  public final TextView networkAlertView;
  @NonNull
  public final Button watchNowButton;
  @NonNull
  public final CheckBox checkBox;
  @NonNull
  public final Button actionButton;

  private DialogRewardBinding(@NonNull LinearLayout rootView) {
    this.rootView = rootView;
    subtitleText = rootView.findViewById(R.id.reward_subtitle_text);
    rewardLoadingView = rootView.findViewById(R.id.reward_loading_view);
    networkAlertView = rootView.findViewById(R.id.reward_network_alert_view);
    watchNowButton = rootView.findViewById(R.id.reward_watch_now_button);
    checkBox = rootView.findViewById(R.id.reward_check_box);
    actionButton = rootView.findViewById(R.id.reward_action_button);
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRewardBinding inflate(@NonNull LayoutInflater inflater) {
    return new DialogRewardBinding((LinearLayout) inflater.inflate(R.layout.dialog_reward, null, false));
  }
}
