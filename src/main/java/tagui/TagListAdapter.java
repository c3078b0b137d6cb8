/*
 * Shows a RecyclerView list of TagItems: contact rows, label headers and manager rows. Contact
 * rows switch between normal mode 0, which shows the action view, and selection mode 1, which
 * shows a check box. The adapter is also the sticky-header callback: label items are the headers,
 * and for any position the nearest label at or above it gives the pinned header. User actions go
 * to the TagActionListener given by setListener; without one, clicks do nothing and long clicks
 * are not consumed. setItems copies the given list into the adapter's own list, and both setItems
 * and setMode rebind every row.
 */
package tagui;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.wscl.wslib.platform.StringUtil;

import contacts2.Contact;

import java.util.ArrayList;
import java.util.List;

import com.tencent.belnonor.R;

import tagitem.ContactTagItem;
import tagitem.LabelItem;
import tagitem.ManagerItem;
import tagitem.TagItem;

import ui.decor.StickyHeaderDecoration;

public class TagListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements StickyHeaderDecoration.StickyHeaderCallback{
    /**
     * The adapter's own list; setItems copies into it, so later changes to the caller's list are
     * not shown until setItems is called again.
     */
    private List<TagItem> items = new ArrayList<>();
    // 0: normal mode, 1: selection mode
    private int mode = 0;
    private TagActionListener listener;

    public void setItems(List<TagItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Check box and action view visibility are decided during binding, so a mode change must
        // rebind all rows.
        notifyDataSetChanged();
    }

    public void setListener(TagActionListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull  ViewGroup parent, int viewType) {
        // Contact rows (0) and manager rows (2) share the contact layout, and bindItem tells them
        // apart by item class; unknown types also get the contact layout.
        switch (viewType) {
            case 0:
            case 2:
                return new ContactViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.contactItem, parent, false));
            case 1:
                return new TitleViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.titleItem, parent, false));
            default:
                return new ContactViewHolder(
                        LayoutInflater.from(parent.getContext())
                                .inflate(R.layout.contactItem, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Holders are picked by class here, then each bindItem checks the item class again before
        // touching its views.
        if (holder instanceof ContactViewHolder) {
            ContactViewHolder contactHolder = (ContactViewHolder) holder;
            contactHolder.bindItem(position);
        } else if (holder instanceof TitleViewHolder) {
            TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
            titleViewHolder.bindItem(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Each item's type was fixed when the item was built, so changing an item does not change
        // its layout.
        return items.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        TitleViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.titleText);
        }

        void bindItem(int position) {
            if (items.get(position) instanceof LabelItem) {
                titleView.setText(((LabelItem) items.get(position)).label);
            }
        }
    }

    class ContactViewHolder extends RecyclerView.ViewHolder {
        TextView avatarText;
        TextView nameText;
        TextView detailText;
        CheckBox checkBox;
        View selectArea;
        View actionView;
        View managerView;
        View dividerView;
        View moreView;

        ContactViewHolder(View itemView) {
            super(itemView);
            avatarText = itemView.findViewById(R.id.avatarText);
            nameText = itemView.findViewById(R.id.nameText);
            detailText = itemView.findViewById(R.id.detailText);
            selectArea = itemView.findViewById(R.id.selectArea);
            checkBox = itemView.findViewById(R.id.checkBox);
            actionView = itemView.findViewById(R.id.actionView);
            managerView = itemView.findViewById(R.id.managerView);
            dividerView = itemView.findViewById(R.id.dividerView);
            moreView = itemView.findViewById(R.id.moreView);
        }

        void bindItem(int position) {
            if (items.get(position) instanceof ContactTagItem) {
                // The divider shows only under the last item of the whole list, not at the end of
                // each section.
                if (position == items.size() - 1) {
                    dividerView.setVisibility(View.VISIBLE);
                } else {
                    dividerView.setVisibility(View.GONE);
                }
                Contact contact = ((ContactTagItem) items.get(position)).contact;
                // The avatar shows the first character of the name. A name of only spaces gets the
                // empty avatar, but it still passes the isEmpty test below and is shown as the
                // name.
                if (!StringUtil.isBlank(contact.name)) {
                    avatarText.setText(contact.name.substring(0, 1));
                    avatarText.setBackgroundResource(R.drawable.avatarBackground);
                } else {
                    avatarText.setText("");
                    avatarText.setBackgroundResource(R.drawable.emptyAvatarBackground);
                }
                if (!TextUtils.isEmpty(contact.name)) {
                    // Names longer than 10 characters are cut to 10 plus "...": a 12-character
                    // name shows its first 10. Without a name, the first phone number is used, cut
                    // at 16 the same way, and otherwise the unnamed-contact string.
                    if (contact.name.length() > 10) {
                        nameText.setText(contact.name.subSequence(0, 10) + "...");
                    } else {
                        nameText.setText(contact.name);
                    }
                } else if (contact.phones != null && contact.phones.size() > 0 && !TextUtils.isEmpty(contact.phones.get(0))) {
                    if (contact.phones.get(0).length() > 16) {
                        nameText.setText(contact.phones.get(0).subSequence(0, 16) + "...");
                    } else {
                        nameText.setText(contact.phones.get(0));
                    }
                } else {
                    nameText.setText(R.string.unnamedContact);
                }

                if (!TextUtils.isEmpty(contact.company) || !TextUtils.isEmpty(contact.title)) {
                    detailText.setVisibility(View.VISIBLE);
                    String text1 = contact.company;
                    String text2 = contact.title;
                    // A value longer than 7 characters is cut to 6 plus "...": an 8-character
                    // company shows 6 characters and "...", while 7 characters are kept whole. A
                    // missing value becomes an empty string, so the text can begin or end with a
                    // space.
                    if (contact.company != null && contact.company.length() > 7) {
                        text1 = contact.company.substring(0, 6) + "...";
                    }
                    if (contact.title != null && contact.title.length() > 7) {
                        text2 = contact.title.substring(0, 6) + "...";
                    }
                    detailText.setText((text1 == null ? "" : text1) + " " + (text2 == null ? "" : text2));
                } else {
                    detailText.setVisibility(View.GONE);
                }
                // The stored checked state is applied only in selection mode; in normal mode the
                // box is hidden anyway.
                if (mode == 1) {
                    checkBox.setChecked(((ContactTagItem)items.get(position)).checked);
                }

                if (mode == 0) {
                    checkBox.setVisibility(View.GONE);
                    actionView.setVisibility(View.VISIBLE);
                } else {
                    checkBox.setVisibility(View.VISIBLE);
                    actionView.setVisibility(View.GONE);
                }
                // Listeners are set again on every bind, so a reused holder acts for the contact
                // it now shows.
                moreView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (listener != null) {
                            listener.onItemLongClick();
                            return true;
                        }
                        return false;
                    }
                });
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(contact.contactId);
                        }
                    }
                });

                // In normal mode a contact without phones is dimmed, matching the click handler,
                // which ignores taps on such contacts in that mode; selection mode shows every row
                // at full strength.
                if (contact.phones == null || contact.phones.size() == 0) {
                    if (mode == 0) {
                        // 显示为灰色
                        selectArea.setAlpha(0.2f);
                    } else {
                        selectArea.setAlpha(1.0f);
                    }
                } else {
                    selectArea.setAlpha(1.0f);
                }
                // 点击处理
                selectArea.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            if (mode == 0) {
                                if (contact.phones == null || contact.phones.size() == 0) {
                                    // 不进行处理
                                } else {
                                    listener.onTagClick(contact.contactId);
                                }
                            } else {
                                // The new state is read from the box before it is flipped, so the
                                // listener, the item flag and the box all agree: an unchecked box
                                // sends true, marks the item checked and then checks the box.
                                // position is the one captured when the row was bound.
                                listener.onTagChecked(contact.contactId, !checkBox.isChecked());
                                ((ContactTagItem)items.get(position)).checked = !checkBox.isChecked();
                                checkBox.setChecked(!checkBox.isChecked());
                            }
                        }
                    }
                });

                // Holders are shared with manager rows, so the manager view must be hidden again
                // for contact rows.
                managerView.setVisibility(View.GONE);
            }
            else if (items.get(position) instanceof ManagerItem) {
                // Manager rows show fixed name and detail strings, hide the check box and action
                // view, and show the manager view. moreView sends onManagerClick and managerView
                // sends onAddClick.
                avatarText.setText("李");
                nameText.setText("李华");
                detailText.setText("XX集团 采购部总经理");
                detailText.setVisibility(View.VISIBLE);
                managerView.setVisibility(View.VISIBLE);
                actionView.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);
                selectArea.setAlpha(1.0f);
                moreView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onManagerClick();
                        }
                    }
                });
                managerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAddClick();
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getHeaderPosition(int itemPosition) {
        // Walks back from the given position, the position itself included, to the nearest label.
        // For [Label, C, C, Label, C], position 2 gives 0 and position 4 gives 3; with no label at
        // or above, it gives NO_POSITION.
        int headerPosition = itemPosition;
        do {
            if (this.isHeaderPosition(headerPosition)) {
                return headerPosition;
            }
            headerPosition -= 1;
        } while (headerPosition >= 0);

        return RecyclerView.NO_POSITION;
    }

    @Override
    public int getHeaderLayoutId(int headerPosition) {
        // Every header uses the same title layout as the inline label rows.
        return R.layout.titleItem;
    }

    @Override
    public void bindHeader(View headerView, int position) {
        TextView view = headerView.findViewById(R.id.titleText);
        // Text is set only for label items; any other item leaves the header text as it was.
        if (items.get(position) instanceof LabelItem) {
            view.setText(((LabelItem) items.get(position)).label);
        }
    }

    @Override
    public boolean isHeaderPosition(int position) {
        // A position is a header exactly when its item type is 1, the label type.
        return items.get(position).getViewType() == 1;
    }

    /**
     * The String ids passed to these callbacks are the contacts' contactId values.
     */
    public interface TagActionListener {
        void onItemLongClick();
        void onClick(String id);
        void onTagChecked(String id, boolean checked);
        void onTagClick(String contactId);
        void onManagerClick();
        void onAddClick();
    }
}
