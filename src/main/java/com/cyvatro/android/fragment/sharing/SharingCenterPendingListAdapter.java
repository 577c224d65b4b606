/*
 * Builds the rows of the pending-invitations list from SharedItem entries. Each row shows the item
 * name, its owner and an icon. It also has accept, reject and cancel buttons, which all call back
 * into the owning fragment. Child views are looked up once per inflated row and reused through a
 * ViewHolder tag. Each bind sets visibility, texts and click listeners again, so recycled rows
 * show the current item.
 */
package com.cyvatro.android.fragment.sharing;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvatro.android.di.InjectorKt;
import com.cyvatro.android.misc.drawables.SPItemsDrawables;
import com.cyvatro.android.misc.favicons.IconToViewLoader;
import com.cyvatro.android.spsl.model.SharedItem;
import com.cyvatro.android.spsl.model.SharedItemStatus;
import com.cyvatro.android.spsl.model.SharedWebItem;

import java.util.List;

import javax.inject.Inject;

public class SharingCenterPendingListAdapter extends ArrayAdapter<SharedItem> {

    @Inject public SPItemsDrawables SPitemDrawables;
    @Inject public IconToViewLoader faviconLoader;
	
	/**
	 * The fragment that receives button actions. Its accept and reject methods run the manager
	 * calls and report errors.
	 */
	public final SharingCenterPendingFragment fragment;

	public SharingCenterPendingListAdapter(Context context, List<SharedItem> itemList, SharingCenterPendingFragment fragment) {
		// Passing the name TextView id lets super.getView inflate the row layout and fill that
		// view before getView sets the name itself.
		super(context, com.eset.passwordmanager.R.layout.sharing_list_item_pending_request, com.eset.passwordmanager.R.id.sharingItemName, itemList);
        InjectorKt.getAppInjector(context).inject(this);
        this.fragment = fragment;
	}


	/**
	 * Holder for list items.
	 */
	public static class ViewHolder {
		public TextView  sharingItemNameV;
		public TextView  sharingItemFromV;
		public Button    acceptButton;
		public Button    rejectButton;
		public Button    cancelButton;
        public ImageView sharedItemIconImageView;
		public View buttons;
		public View waitingForSender;
	}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view = convertView;

        // Only a newly inflated row needs its child views looked up and stored as a tag.
        if (convertView == null) {
			viewHolder=new ViewHolder();
            view = super.getView(position, convertView, parent);

            viewHolder.buttons = view.findViewById(com.eset.passwordmanager.R.id.sharingItemAcceptableLayout);
            viewHolder.waitingForSender = view.findViewById(com.eset.passwordmanager.R.id.sharingItemWaitingForSenderLayout);
            viewHolder.sharedItemIconImageView = view.findViewById(com.eset.passwordmanager.R.id.sharedItemIconImageView);
            viewHolder.sharingItemNameV = view.findViewById(com.eset.passwordmanager.R.id.sharingItemName);
            viewHolder.acceptButton = view.findViewById(com.eset.passwordmanager.R.id.sharingAcceptButton);
            viewHolder.sharingItemFromV = view.findViewById(com.eset.passwordmanager.R.id.sharingItemFrom);
            viewHolder.rejectButton = view.findViewById(com.eset.passwordmanager.R.id.sharingRejectButton);
            viewHolder.cancelButton = view.findViewById(com.eset.passwordmanager.R.id.sharingCancelButton);
            
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        final SharedItem currentItem = getItem(position);
        // An item in WAITING2 hides the action buttons and shows the waiting-for-sender layout.
        // Every other status does the opposite.
        if (currentItem.getStatus() == SharedItemStatus.WAITING2) {
            viewHolder.buttons.setVisibility(View.GONE);
            viewHolder.waitingForSender.setVisibility(View.VISIBLE);
        } else {
            viewHolder.buttons.setVisibility(View.VISIBLE);
            viewHolder.waitingForSender.setVisibility(View.GONE);
        }

        // Set texts to TextViews and favicon to ImageView.
        viewHolder.sharedItemIconImageView.setImageDrawable(SPitemDrawables.getSpItemIcon(getContext(), (byte) 1));
        // Only web items have a URL, so any other item keeps the default icon.
        if (currentItem instanceof SharedWebItem) {
            faviconLoader.loadFavicon(((SharedWebItem)currentItem).getUrl(), viewHolder.sharedItemIconImageView);
        }
        viewHolder.sharingItemNameV.setText(currentItem.getName());
        viewHolder.sharingItemFromV.setText(currentItem.getSharedItemOwner());
        
        // Listeners are replaced on every bind. Each one captures this position's item, so a
        // recycled button acts on the item now shown.
        viewHolder.acceptButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // accept sharing item request
                fragment.sharedItemAccept(currentItem);
			}
		});
        
        viewHolder.rejectButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // reject sharing item request
                fragment.sharedItemReject(currentItem);
			}
		});
        
        // Cancel uses the same reject call as the reject button.
        viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // cancel pending sharing item request
                fragment.sharedItemReject(currentItem);
			}
		});
        return view;
    }
}
