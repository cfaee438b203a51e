/*
 * Builds an alert dialog announcing another app. The title and message are shown as text, and
 * Picasso loads the avatar into an ImageView used as the dialog's view. The Install button opens
 * the Play Store details page for the stored package, and Later only dismisses.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import com.squareup.picasso.Picasso;

/**
 * Tells of a newer app ("version;package;title;message;avatar" from the remote config); its button
 * opens that package's store page.
 */
public class NewAppDialog extends DialogFragment {
	private String avatar;
	private String packageName;
	private String message;
	private String title;

	/**
	 * Empty constructor for re-creation of the fragment by the framework; such an instance has all
	 * four fields null, because the values live only in fields and not in arguments.
	 */
	public NewAppDialog() {
	}

	public NewAppDialog(String avatar, String packageName, String message, String title) {
		this.avatar = avatar;
		this.packageName = packageName;
		this.message = message;
		this.title = title;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ImageView avatarView = new ImageView(getActivity());
		// Loading is asynchronous, so the image fills the view whenever Picasso finishes, possibly
		// after the dialog is already shown.
		Picasso.with(getActivity()).load(avatar).into(avatarView);
		return new AlertDialog.Builder(getActivity())
				.setTitle(title)
				.setMessage(message)
				.setView(avatarView)
				.setPositiveButton("Install", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// packageName is read when the button is pressed, from this fragment's
						// field.
						AppUtils.openUrl(getActivity(),
								"https://play.google.com/store/apps/details?id=" + packageName);
					}
				})
				.setNegativeButton("Later", null)
				.create();
	}
}
