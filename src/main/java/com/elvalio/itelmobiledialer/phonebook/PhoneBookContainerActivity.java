/*
 * Hosts the phone book list and its contact details in one of two layouts: a one-pane layout with
 * a fragment_container, or a two-pane layout with a fixed details fragment. showDetails is called
 * when a contact is picked. It updates the fixed pane or swaps a tagged details fragment into the
 * container on the back stack. A back press first closes the details options panel, then falls to
 * the default back behaviour, and otherwise hands off to the parent RootActivity. The parent must
 * therefore be a RootActivity.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ListView;

import com.elvalio.apple.intelicom.appledialer.R;
import com.elvalio.itelmobiledialer.dialer.RootActivity;

public class PhoneBookContainerActivity extends FragmentActivity implements OnContactSelectedListener{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_book_container);
		PhoneBookFragment phoneBookFrag;
		// A container view means the one-pane layout. Without one, the title view is hidden
		// instead.
		if(findViewById(R.id.fragment_container)!= null){
			// Adds the list only on first creation. After a restore, the fragment manager re-adds
			// the existing fragment, so adding again would stack a duplicate.
			if(savedInstanceState == null){
				phoneBookFrag = new PhoneBookFragment();
				phoneBookFrag.setArguments(getIntent().getExtras());
				getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, phoneBookFrag).commit();
			}
		} else{
			findViewById(R.id.title).setVisibility(View.GONE);
		}
	}
	@Override
	public final void showDetails(Bundle arguments) {
		ShowDetailsFragment detailsFragment = (ShowDetailsFragment)
		 getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment);
		
		// A fixed details fragment means the two-pane layout, where the contact is updated in
		// place with no fragment transaction.
		if(detailsFragment != null){
			detailsFragment.setContact(arguments);
		}else{
			// Otherwise, we're in the one-pane layout and must swap frags...
			// Create fragment and give it an argument for the selected contact
			
			detailsFragment = new ShowDetailsFragment();
			detailsFragment.setArguments(arguments);
			
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// Replace whatever is in the fragment_container view with this fragment,
			//  and add the transaction to the back stack so the user can navigate back
			transaction.replace(R.id.fragment_container, detailsFragment,"showDetailsFragment");
			transaction.addToBackStack(null);
			// Commit the transaction
			transaction.commit();
		}
	}
	
	@Override
	public void onBackPressed() {

		// Details count as shown if either the two-pane fragment is found by id or the one-pane
		// fragment is found by its tag.
		boolean detailsShown = (getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) || (getSupportFragmentManager().findFragmentByTag("showDetailsFragment") != null);
		if (detailsShown){
			View showOptionsLayout = this.findViewById(R.id.show_options_layout);
			ListView phoneNumberList = (ListView) this.findViewById(R.id.phoneno);

			if(showOptionsLayout!=null)
            {
                    // An open options panel takes the first back press. Only a later press leaves
                    // the details.
                    if (showOptionsLayout.getVisibility() == View.VISIBLE)
                    {
                        showOptionsLayout.setVisibility(View.GONE);
                        // Makes the number list clickable again as the panel closes.
                        phoneNumberList.setClickable(true);
                    } else
                    {
                        // The default back behaviour handles the press, which in the one-pane
                        // layout pops the details transaction and returns to the list.
                        super.onBackPressed();
                    }
            } else
            {
                ((RootActivity) getParent()).handleBackPressed();
            }
		}else{
			((RootActivity) getParent()).handleBackPressed();
		}
	}

	/**
	 * Same steps as the details branch of onBackPressed, but it does nothing when no details
	 * fragment or options layout is present, instead of handing off to RootActivity.
	 */
	public final void closeOptionsOrDetails() {
		boolean detailsShown = (getSupportFragmentManager().findFragmentById(R.id.showdetails_fragment) != null) || (getSupportFragmentManager().findFragmentByTag("showDetailsFragment") != null);
		if (detailsShown){
			View showOptionsLayout = this.findViewById(R.id.show_options_layout);
			ListView phoneNumberList = (ListView) this.findViewById(R.id.phoneno);

			if(showOptionsLayout!=null)
            {

                if (showOptionsLayout.getVisibility() == View.VISIBLE)
                {
                    showOptionsLayout.setVisibility(View.GONE);
                    phoneNumberList.setClickable(true);
                } else
                {
                    super.onBackPressed();
                }
            }

		}
	}
}
