/*
 * Keeps the client's contacts and groups in two vectors sorted case-insensitively by name, filled
 * mostly from parsed WBXML nodes. addFromNode and addGroupFromNode read an id attribute, update or
 * create the entry, and place new entries with findInsertIndex, the binary search shared by
 * contacts and groups. A contact can name a group id before that group is known; such ids can get
 * placeholder groups and are held in idSet until addGroupFromNode receives the real group and
 * drops the id. A group with id 0 is kept ahead of the sorted groups.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class ContactList {
  /**
   * Both change counters are written here only by the constructor and by setChangeNumbers, which
   * sets them equal.
   */
  public int currentChangeNumber;
  public int savedChangeNumber;
  /**
   * Used as a set: each key and its value are the decimal string of a placeholder group's id.
   */
  private Hashtable idSet;
  public Vector groups;
  public Vector contacts;

public ContactList() {
    this.currentChangeNumber = 0;
    this.savedChangeNumber = 0;
    this.contacts = new Vector(30, 30);
    this.groups = new Vector(5, 5);
    this.idSet = new Hashtable(10);
  }

  /**
   * Returns null when the node is null, has no id attribute (token 5), or names an unknown id
   * while mustExist is true; otherwise it updates the found contact in place or builds a new one.
   * A new contact is added only after all child nodes are read, because addContact needs the
   * display name from child tag 6 to find its sorted slot.
   */
  public final Contact2 addFromNode(WbxmlNode contactNode, boolean mustExist, boolean createGrps) {
	 WbxmlNode child = null;
	 boolean isNew = false;
	 // keeps its value across child nodes when the value is neither 1 nor 2
	 boolean allowed = true;
	 if(contactNode == null) {
		 return null;
	 }

	 WbxmlAttribute attr;
	if((attr = contactNode.findAttributeByToken(5)) == null) {
		 return null;
	 } 

	 int id;
	 Contact2 contact;
	if((contact = this.findContactById(id = attr.getInt())) == null && mustExist) {
		 return null;
	 }

	 if(contact == null) {
		 contact = new Contact2();
		 contact.id = id;
		 isNew = true;
	
	 }


	 // Token 6 carries the version, and the three named attributes apply only when present, so
	 // absent ones keep the contact's earlier values.
	 if((attr = contactNode.findAttributeByToken(6)) != null) {
		 contact.version = attr.getInt();
	 }
	 if((attr = contactNode.getAttribute("mc:propertyupdates")) != null) {
		contact.setPropertyUpdates(attr.getBoolean());
	 }

	if((attr = contactNode.getAttribute("mc:presenceupdates")) != null) {
		contact.setPresenceUpdates(attr.getBoolean());
	}
	 if((attr = contactNode.getAttribute("mc:mobileenabled")) != null) {
		contact.setMobileEnabled(attr.getBoolean());
	}

	 for(child = contactNode.firstChild(); child != null; child = child.nextSibling()) {
		switch(child.tagId) {
		case 5:

				contact.address = child.getString();
		
			break;
		case 6:
			contact.setDisplayName(child.getString());
			break;
		// Membership is replaced, not merged: the contact leaves every group before joining the
		// listed ids, so ids missing from the new list drop out.
		case 9:
			int[] groupIds = child.getIntArray();
			removeFromGroups(contact);
			addToGroups(contact, groupIds, createGrps);
			break;
		case 10:
			int value;
			if((value = child.getInt()) == 1) {
				allowed = true;
			} else if(value == 2) {
				allowed = false;
			}
			contact.setAllowed(allowed);
			break;
		default:
			break;
		}
	 }

	 // Only a contact created above is inserted; a found one is already in the vector.
	 if(isNew) {
		addContact(contact);
	}
	 return contact;
}

  /**
   * Returns -1 when the vector already contains the contact, otherwise 0, also when a null display
   * name means it is not inserted. The slot comes from findInsertIndex, and an exception from
   * insertElementAt is printed and dropped.
   */
  public final int addContact(Contact2 contact) {
    if(this.contacts.indexOf(contact) != -1) {
    return -1;
  } else {
      String name = contact.getDisplayName();
      if(name != null) {
      int idx = findInsertIndex(this.contacts, name);
 
        try {
        this.contacts.insertElementAt(contact, idx);
      } catch (Exception e) {
            e.printStackTrace();
}
                  
  }

    return 0;
}

}

  /**
   * For each id, an existing group gets the contact as a member. An unknown id is skipped unless
   * createGrps is set; then a placeholder group is inserted, looked up again, joined and its id
   * recorded in idSet. Null arguments do nothing, and the result is 0 on every path.
   */
  public final int addToGroups(Contact2 contact, int[] groupIds, boolean createGrps) {
    if(contact != null && groupIds != null) {
      int count = groupIds.length;
      for(int i = 0; i < count; i++) {
        ContactGroup2 group = this.findGroupById(groupIds[i]);
        if(group != null) {
          group.addMember(contact);
        } else if(createGrps) {
          this.addDummyGroup(groupIds[i]);
          this.findGroupById(groupIds[i]).addMember(contact);
          this.registerGroupId(groupIds[i]);
        	}
      	}
      return 0;
    	}
  return 0;
	}

  /**
   * Appends without sorting, unlike insertGroup; returns -1 if the vector already contains the
   * group.
   */
  public final int addGroup(ContactGroup2 group) {
    if(this.groups.indexOf(group) != -1) {
      return -1;
    }
    this.groups.addElement(group);
    return 0;
}

  /**
   * Does nothing for a group already in the vector. A group with id 0 goes to index 0; any other
   * is placed by name, with a sorted index of 0 moved to 1 when the first group has id 0.
   */
  private void insertGroup(ContactGroup2 group) {
    if(this.groups.indexOf(group) != -1) {
  }else {
      int idx = 0;
      if(0 != group.id) {
        idx = findInsertIndex(this.groups, group.name);
  
        // keep the group with id 0 at the front
        if(0 == idx && this.groups.size() > 0 && 0 == ((ContactGroup2)this.groups.elementAt(0)).id) {
          idx = 1;
      	}
    	}

      try {
        this.groups.insertElementAt(group, idx);
      } catch (Exception e) {
        (new StringBuffer()).append("").append(e.toString()).toString();
    }

  }

}

  /**
   * Records a placeholder id; addGroupFromNode removes it through removeId once the real group
   * arrives, so getRegisteredIdCount counts placeholders still pending.
   */
  private void registerGroupId(int id) {
    String key = String.valueOf(id);
    this.idSet.put(key, key);
}

  /**
   * The placeholder name is the fixed text followed by the id, so id 7 gives "Dummy Group7"; both
   * flags are passed as false.
   */
  private void addDummyGroup(int id) {
    String name = (new StringBuffer()).append("Dummy Group").append(String.valueOf(id)).toString();
    this.insertGroup(new ContactGroup2(id, false, false, name));
}

  /**
   * Matches against the address field, not the display name, with an exact case-sensitive
   * compareTo; returns the first match, or null when there is none or name is null.
   */
  public final Contact2 findContactByName(String name) {
	  Contact2 contact;
	  String ctName;
    if(name == null) {
    return null;
  } else {
    int count = this.contacts.size();

    for(int i = 0; i < count; ++i) {
      contact = (Contact2)this.contacts.elementAt(i);
      if((ctName = contact.address) != null && name.compareTo(ctName) == 0) {
        return contact;
    	}
  	}

  return null;
}

}

  public final Contact2 findContactById(int id) {
	  Contact2 contact;
	int count = this.contacts.size();
	for(int i = 0; i < count; ++i) {
		if((contact = (Contact2) this.contacts.elementAt(i)).id == id) {
		return contact;
		}
	}
	return null;
  }

  /**
   * Linear scan for the first group with this id, or null; addToGroups relies on it finding a
   * placeholder right after insertion.
   */
  public final ContactGroup2 findGroupById(int id) {
	  ContactGroup2 group;
	  int count = this.groups.size();
    for(int i = 0; i < count; ++i) {
        if((group = (ContactGroup2)this.groups.elementAt(i)).id == id) {
        return group;
  	}
}

    return null;
}

  // binary search for the case-insensitive sorted position of a contact or group name
  public static int findInsertIndex(Vector searchIn, String search) {
    // An empty vector gives 0. The element type is taken from the first element only, so the
    // vector must hold one kind; both names are uppercased before comparing, and search must not
    // be null.
    if(0 == searchIn.size()) {
    return 0;
  } else {
      int startIdx = 0;
      int endIdx = searchIn.size() - 1;
      int type = 0;
      if(searchIn.firstElement() instanceof Contact2) {
      type = 1;
    } else if(searchIn.firstElement() instanceof ContactGroup2) {
      type = 2;
  }

      int curIdx;
      int cmp;
      String itemName = null;
      String key = null;
      // A single element returns 0 only when it sorts after the key; an equal name goes after it,
      // at 1.
      if(endIdx == 0) {
      switch(type) {
      case 1:
        itemName = ((Contact2)searchIn.firstElement()).getDisplayName().toUpperCase();
        key = search.toUpperCase();
        cmp = itemName.compareTo(key);
        break;
      case 2:
        itemName = ((ContactGroup2)searchIn.firstElement()).name.toUpperCase();
        key = search.toUpperCase();
        cmp = itemName.compareTo(key);
        break;
      default:
        cmp = 0;
    }

      if(cmp > 0) {
        return 0;
      } else {
        return 1;
      }
    } else {
      curIdx = -1;

      // Binary search over uppercased names: an exact match breaks out with curIdx on it,
      // otherwise curIdx ends next to the key's place. With ALICE, CAROL, EVE and key bob: CAROL
      // at 1 is greater, so curIdx becomes 0; ALICE is smaller, so curIdx becomes 1 and the loop
      // ends.
      while(startIdx <= endIdx) {
        curIdx = (startIdx + endIdx) / 2;
        switch(type) {
          case 1:
            itemName = ((Contact2)searchIn.elementAt(curIdx)).getDisplayName().toUpperCase();
            key = search.toUpperCase();
            cmp = itemName.compareTo(key);
            break;
          case 2:
            itemName = ((ContactGroup2)searchIn.elementAt(curIdx)).name.toUpperCase();
            key = search.toUpperCase();
            cmp = itemName.compareTo(key);
            break;
          // For a first element of neither type, cmp 0 ends the search at the first midpoint.
          default:
            cmp = 0;
  }

        if(cmp < 0) {
          curIdx = startIdx = curIdx + 1;
        } else {
          if(cmp <= 0) {
            break;
          }

          curIdx = endIdx = curIdx - 1;
        }
      }

      // curIdx is -1 only when the key sorts before index 0, e.g. aaa against ALICE, CAROL. It
      // equals size when the key sorts last, as zed against ALICE, CAROL, EVE gives 3.
      if(curIdx < 0) {
        return 0;
      } else {
        // One more comparison moves the slot past an element still smaller than the key; for bob,
        // CAROL at 1 is not smaller, so 1 is returned.
        if(curIdx < searchIn.size()) {
          switch(type) {
            case 1:
              itemName = ((Contact2)searchIn.elementAt(curIdx)).getDisplayName().toUpperCase();
              key = search.toUpperCase();
              if(itemName.compareTo(key) < 0) {
                return curIdx + 1;
              }
  
              return curIdx;
            case 2:
              itemName = ((ContactGroup2)searchIn.elementAt(curIdx)).name.toUpperCase();
              key = search.toUpperCase();
              if(itemName.compareTo(key) < 0) {
                return curIdx + 1;
              }
  
              return curIdx;
            default:
              return curIdx;
          }
        } else {
          return curIdx;
        }
      }
    }
  }
}

  /**
   * Walks backwards from the last group and returns the first with id 0, i.e. the last such group,
   * or null when there is none or the vector is empty.
   */
  public final ContactGroup2 findTopGroup() {
    ContactGroup2 group = null;

    int i;
    for(i = this.groups.size() - 1; i >= 0 && (group = (ContactGroup2)this.groups.elementAt(i)).id != 0; --i) {
      group = null;
  }

    return group;
}

  public final int getRegisteredIdCount() {
    return this.idSet.size();
}

  public final void removeContact(Contact2 contact) {
    this.contacts.removeElement(contact);
}

  /**
   * Removes the contact from every group; always returns 0, also for null.
   */
  public final int removeFromGroups(Contact2 contact) {
    if(contact == null) {
    return 0;
  } else {
      int count = this.groups.size();
	  ContactGroup2 group;
      for(int i = 0; i < count; ++i) {
      group = (ContactGroup2)this.groups.elementAt(i);
      group.removeMember(contact);
  }

    return 0;
}

}

  public final void removeGroup(ContactGroup2 group) {
    this.groups.removeElement(group);
}

  public final void clearGroups() {
    this.groups.removeAllElements();
}

  /**
   * Attempts removal only when the display name is not null, so a contact without one stays and
   * false is returned; a null contact throws on getDisplayName.
   */
  public final boolean detachContact(Contact2 contact) {
    boolean removed = false;
	String name = contact.getDisplayName();
    if(name != null) {

      try {
        removed = this.contacts.removeElement(contact);
      } catch (Exception e) {
        e.printStackTrace();
    }

  }

    return removed;
}

  /**
   * Each contact's current status is saved into lastStatus before status is set to 2.
   */
  public final void resetContactStatus() {
	Contact2 contact;
	int count = this.contacts.size();
    for(int i = 0; i < count; ++i) {
    contact = (Contact2)this.contacts.elementAt(i);

    contact.lastStatus = contact.status;
    contact.status = 2;
}

}

  public final void setChangeNumbers(int status) {
    this.savedChangeNumber = status;
    this.currentChangeNumber = status;
}

  /**
   * Like addContact but with no duplicate check, so a contact already present is inserted a second
   * time.
   */
  public final void insertContact(Contact2 contact) {
    String name = contact.getDisplayName();
    if(name != null) {
      int idx = findInsertIndex(this.contacts, name);

      try {
        this.contacts.insertElementAt(contact, idx);
      } catch (Exception e) {
        e.printStackTrace();
    }

  }

}

  /**
   * Returns false if the node lacks the id attribute (token 5). A known group, placeholders
   * included, is removed and reinserted through insertGroup so a changed name moves it to its
   * sorted slot while keeping its members; the name comes from the first child node. Removing the
   * id from idSet marks the placeholder as resolved.
   */
  public final boolean addGroupFromNode(WbxmlNode groupNode) {
	int id = 0;
    ContactGroup2 group = null;
    WbxmlAttribute idAttr = null;
    WbxmlAttribute versionAttr = null;
    WbxmlAttribute propertyAttr = null;
    WbxmlAttribute presenceAttr = null;
    WbxmlNode nameNode = null;
    if((idAttr = groupNode.findAttributeByToken(5)) == null) {
    return false;
  } else {
    id = idAttr.getInt();
    if((group = this.findGroupById(id)) == null) {
      group = new ContactGroup2(id);
    } else {
      this.removeGroup(group);
  }

    if((versionAttr = groupNode.findAttributeByToken(6)) != null) {
      group.version = versionAttr.getInt();
  }

    if((propertyAttr = groupNode.getAttribute("mc:propertyupdates")) != null) {
      group.setPropertyUpdates(propertyAttr.getBoolean());
  }

    if((presenceAttr = groupNode.getAttribute("mc:presenceupdates")) != null) {
      group.setPresenceUpdates(presenceAttr.getBoolean());
  }

    if((nameNode = groupNode.firstChild()) != null) {
      group.name = nameNode.getString();
  }

    this.insertGroup(group);
    this.removeId(group.id);
    return true;
}
}

  private void removeId(int id) {
    this.idSet.remove(String.valueOf(id));
}
}
