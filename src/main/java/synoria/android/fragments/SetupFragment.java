/*
 * Shows Core's server address in an editable field. Save puts a non-empty entry into Core and then
 * into shared preferences, and About opens AboutActivity. The Status tab shows the new address the
 * next time it resumes.
 */
package synoria.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import synoria.android.R;
import synoria.android.base.AboutActivity;
import synoria.android.base.Core;

/**
 * Edits the server address and opens the About screen.
 */
public class SetupFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup, container, false);

        final EditText serverAddr = view.findViewById(R.id.setup_server_addr);
        // The field starts from the in-memory value, which may not yet be saved.
        serverAddr.setText(Core.serverAddr);

        view.findViewById(R.id.setup_save).setOnClickListener(v -> {
            String newAddress = serverAddr.getText().toString();
            // An empty address is not saved, as MetaApiUpdater.saveIP ignores empty addresses.
            if (TextUtils.isEmpty(newAddress)) {
                serverAddr.setError(getString(R.string.setup_empty_address));
                return;
            }
            // Core is set first because updateConf writes whatever Core holds. That call also
            // rewrites processReport with its unchanged value.
            Core.serverAddr = newAddress;
            Core.updateConf(requireContext());
        });

        view.findViewById(R.id.setup_about).setOnClickListener(v ->
                startActivity(new Intent(requireContext(), AboutActivity.class)));

        return view;
    }
}
