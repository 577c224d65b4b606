/*
 * Lazily builds and caches icons for item types, group ids and app OS types in three SparseArrays,
 * so each key is loaded once through SPDrawableTools and the same Drawable instance is returned
 * afterwards. Unknown keys get a generic fallback icon, which is cached under that key too. Item
 * and group icons, plus the unknown-OS icon, are tinted with one color read at construction. Known
 * OS icons keep their own colors. It is marked as a singleton for injection.
 */
package com.cyvatro.android.misc.drawables;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import androidx.core.content.ContextCompat;

import com.eset.passwordmanager.R;
import com.cyvatro.android.CyvaTroApp;
import com.cyvatro.android.model.acc.AccountApp;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SPItemsDrawables
{
	/**
	 * Resolved once when the object is built and applied to every icon passed through
	 * getTintedDrawableById.
	 */
	public final int tintColor = ContextCompat.getColor(CyvaTroApp.getAppContext(),
			R.color.icons_tint_general);
	/**
	 * Entries are never evicted, and callers share the cached instances, so changing one (bounds,
	 * alpha) affects every user of that key.
	 */
	public SparseArray<Drawable> groupIcons = new SparseArray<>();
	public SparseArray<Drawable> osIcons = new SparseArray<>();
	public SparseArray<Drawable> spItemsIcons = new SparseArray<>();

	@Inject
	public SPItemsDrawables()
	{
	}

	public Drawable getAppAccountIcon(Context context, AccountApp account)
	{
		// OS types outside 1 to 5 fall back to item type 2, which the switch below maps to
		// icon_app_spitem.
		int osType = account.getOsType();
		// Known OS types are 1..5
		if(osType >= 1 && osType <= 5)
		{
			return getAppAccountType(context, osType);
		} else
		{
			return getSpItemIcon(context, (byte) 2);
		}
	}

	public final Drawable getTintedDrawableById(Context context, int iconId)
	{
		return SPDrawableTools.createTintedDrawable(SPDrawableTools.getDrawable(context, iconId), tintColor);
	}

	public Drawable getSpItemIcon(Context context, byte itemType)
	{
		// A load that returned null is stored as null, so a later call with the same type tries
		// the load again.
		Drawable d = spItemsIcons.get(itemType);

		if (d == null)
		{
			switch (itemType)
			{
				case -111:
					{
						d = getTintedDrawableById(context, R.drawable.icon_share_spitem);
						break;
					}
				case 2:
					{
						d = getTintedDrawableById(context, R.drawable.icon_app_spitem);
						break;
					}
				case 1:
					{
						d = getTintedDrawableById(context, R.drawable.icon_web_spitem);
						break;
					}
				case 4:
					{
						d = getTintedDrawableById(context, R.drawable.icon_bookmark_spitem);
						break;
					}
				case 6:
					{
						d = getTintedDrawableById(context, R.drawable.group_finance);
						break;
					}
				case 7:
					{
						d = getTintedDrawableById(context, R.drawable.group_creditcard);
						break;
					}
				case 8:
					{
						d = getTintedDrawableById(context, R.drawable.icon_memo_spitem);
						break;
					}
				case 5:
					{
						d = getTintedDrawableById(context, R.drawable.icon_identity_spitem);
						break;
					}
				default:
					{
						d = getTintedDrawableById(context, R.drawable.group);
					}
			}

			// SparseArray.append is cheapest when keys arrive in increasing order and otherwise
			// behaves like put.
			spItemsIcons.append(itemType, d);
		}

		return d;
	}

	public Drawable getGroupIcon(Context context, int groupId)
	{
		Drawable d = groupIcons.get(groupId);

		if (d == null)
		{
			// Every listed id maps to its own resource, and unlisted ids get the generic group
			// icon. These instances are separate from the item-type cache even when the resource
			// is the same, as with group_finance.
			switch (groupId)
			{
				case -122:
					d = getTintedDrawableById(context, R.drawable.group_hardware);
					break;
				case -123:
					d = getTintedDrawableById(context, R.drawable.group_software);
					break;
				case -118:
					d = getTintedDrawableById(context, R.drawable.group_internet);
					break;
				case -120:
					d = getTintedDrawableById(context, R.drawable.group_chat);
					break;
				case -142:
					d = getTintedDrawableById(context, R.drawable.group_forums);
					break;
				case -129:
					d = getTintedDrawableById(context, R.drawable.group_email);
					break;
				case -140:
					d = getTintedDrawableById(context, R.drawable.group_socialnetworks);
					break;
				case -126:
					d = getTintedDrawableById(context, R.drawable.group_video);
					break;
				case -125:
					d = getTintedDrawableById(context, R.drawable.group_music);
					break;
				case -124:
					d = getTintedDrawableById(context, R.drawable.group_gaming);
					break;
				case -119:
					d = getTintedDrawableById(context, R.drawable.group_ftp);
					break;
				case -127:
					d = getTintedDrawableById(context, R.drawable.group_rss);
					break;
				case -141:
					d = getTintedDrawableById(context, R.drawable.group_shopping);
					break;
				case -139:
					d = getTintedDrawableById(context, R.drawable.group_finance);
					break;
				case -121:
					d = getTintedDrawableById(context, R.drawable.group_business);
					break;
				case -131:
					d = getTintedDrawableById(context, R.drawable.group_trash);
					break;
				case -128:
					d = getTintedDrawableById(context, R.drawable.group_creditcard);
					break;
				case -144:
					d = getTintedDrawableById(context, R.drawable.group_subscription);
					break;
				case -143:
					d = getTintedDrawableById(context, R.drawable.group_travel);
					break;
				case -132:
					d = getTintedDrawableById(context, R.drawable.group_comments);
					break;
				case -153:
					d = getTintedDrawableById(context, R.drawable.group_entertainment);
					break;
				case -145:
					d = getTintedDrawableById(context, R.drawable.group_id);
					break;
				case -130:
					d = getTintedDrawableById(context, R.drawable.group_security);
					break;
				case -154:
					d = getTintedDrawableById(context, R.drawable.group_favorites);
					break;

				default:
					d = getTintedDrawableById(context, R.drawable.group);
			}

			groupIcons.append(groupId, d);
		}

		return d;
	}

	public Drawable getAppAccountType(Context context, int osType)
	{
		Drawable d = osIcons.get(osType);
		if(d == null)
		{
			// Known OS icons are loaded untinted; only the fallback ic_unknown goes through the
			// tint.
			switch (osType)
			{
				case 1:
					d = SPDrawableTools.getDrawable(context, R.drawable.ic_windows);
					break;
				case 3:
					d = SPDrawableTools.getDrawable(context, R.drawable.ic_android);
					break;
				case 4:
					d = SPDrawableTools.getDrawable(context, R.drawable.ic_ios);
					break;
				case 2:
					d = SPDrawableTools.getDrawable(context, R.drawable.ic_osx);
					break;
				case 5:
					d = SPDrawableTools.getDrawable(context, R.drawable.ic_linux);
					break;
				default:
					d = getTintedDrawableById(context, R.drawable.ic_unknown);
			}

			osIcons.append(osType, d);
		}

		return d;
	}
}
