package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment that inflates getLayoutId() and hands the view to initViews. The host activity is kept
 * in context.
 */
public abstract class BaseFragment extends Fragment {
	protected Activity context;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Set here and again in onCreateView, so initViews always sees the current activity.
		this.context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		context = getActivity();
		View view = inflater.inflate(getLayoutId(), container, false);
		// Runs before the view is returned, so initViews can't rely on getView().
		initViews(view);
		return view;
	}

	/** Keeps the channel in the arguments, where a fragment that the system re-creates finds it. */
	protected void keepChannel(ChannelInfo info) {
		Bundle arguments = new Bundle();
		// Replaces any earlier arguments. The key must match keptChannel.
		arguments.putSerializable("channelInfo", info);
		setArguments(arguments);
	}

	protected ChannelInfo keptChannel() {
		// Only valid after keepChannel; otherwise there are no arguments.
		return (ChannelInfo) getArguments().getSerializable("channelInfo");
	}

	protected abstract int getLayoutId();

	protected abstract void initViews(View view);
}
