/*
 * Reads all contact entities through a DAO created on first use and keeps only contacts with at
 * least two phone numbers. Each kept contact becomes a ContactItem whose values are the numbers
 * that pass a mobile check after prefix stripping and normalization. loadContacts calls initDao
 * first, then fetches ids, batch-queries the records and walks them. Any throwable, an empty id
 * list or an empty record list yields null rather than an empty list.
 */
package app.contact;

import android.content.Context;

import app.transfer.BackupItem;
import app.transfer.ContactDao;
import app.util5.PhoneNumberNormalizer;
import com.tencent.belnonor.dao.contact.SYSContactDao;
import com.tencent.wscl.wslib.platform.FileLog;
import contact.vcard.ContactHelper;
import dao.DaoFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads local contacts that have at least two phone numbers, keeping their mobile numbers.
 */
public class ContactLoader {
	/**
	 * Set by initDao on the first load and reused by later loads.
	 */
	private ContactDao contactDao;

	public ContactLoader() {
	}

	public List<ContactItem> loadContacts(Context context) {
		List<ContactItem> mData = new ArrayList<ContactItem>();
		try {
			initDao(context);
			List<Long> entityIdList = contactDao.getAllEntityId(null, false);
			if (entityIdList != null && entityIdList.size() != 0) {
				List<BackupItem> tempData = ((SYSContactDao) contactDao).queryBatch(entityIdList,
						BackupItem.FilterType.FILTER_CONTACT_NAME_AND_PHONE_AND_EMAIL);
				if (tempData != null && tempData.size() != 0) {
					// Iterates from the end, so the output order is the reverse of the query
					// result.
					for (int i = tempData.size() - 1; i >= 0; i--) {
						BackupItem item = tempData.get(i);
						if (item == null) {
							continue;
						}
						ArrayList<String> alPhone = ContactHelper.getPhoneNumbers(item);
						if (alPhone == null || alPhone.size() < 2)
							continue;
						ContactItem mItem = new ContactItem();
						mItem.name = item.getSourceId();
						mItem.subtitle = ContactHelper.getDisplayName(item);
						mItem.entity = item;
						mItem.values = new ArrayList<ContactValue>();
						for (String sPhone : alPhone) {
							String phone = PhoneNumberNormalizer.stripPrefixes(sPhone);
							phone = PhoneNumberNormalizer.normalizeNumber(phone);

							if (PhoneNumberNormalizer.isMobileNumber(phone)) {
								ContactValue mValue = new ContactValue();
								// Stores the original string, not the normalized one;
								// normalization only decides whether the number is included.
								mValue.value = sPhone;
								mItem.values.add(mValue);
							}
						}
						// Added even when no number passed the mobile check, which leaves values
						// empty.
						mData.add(mItem);
					}
				} else {
					return null;
				}
			} else {
				return null;
			}
		} catch (Throwable e) {
			FileLog.logError(toString(), e.toString());
			return null;
		}

		return mData;
	}

	private void initDao(Context context) {
		if (contactDao == null) {
			contactDao = DaoFactory.createDao(1);
		}
	}

}
