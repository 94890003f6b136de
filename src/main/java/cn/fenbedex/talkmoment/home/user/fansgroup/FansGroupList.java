/*
 * Keeps five ordered sections of groups, each filled by one FansGroupManager.GroupListListener
 * callback, and flattens them into one list with a header model before each non-empty section. A
 * null or empty callback clears its section. The first data for an empty section is copied in
 * directly; later data is merged, so existing model instances are updated in place and reordered
 * to match the new data. buildList emits the sections in a fixed order, regardless of the order in
 * which callbacks arrive.
 */
package cn.fenbedex.talkmoment.home.user.fansgroup;

import java.util.ArrayList;
import java.util.Iterator;

public class FansGroupList implements FansGroupManager.GroupListListener {

    public ArrayList<FansGroupModel> myGroups = new ArrayList<>();

    public ArrayList<FansGroupModel> specialFollowGroups = new ArrayList<>();

    public ArrayList<FansGroupModel> managedGroups = new ArrayList<>();

    public ArrayList<FansGroupModel> friendGroups = new ArrayList<>();

    public ArrayList<FansGroupModel> interestGroups = new ArrayList<>();

    /**
     * Header rows are fixed instances reused by every buildList call; only their title is
     * rewritten.
     */
    private FansGroupModel myGroupsHeader = new FansGroupModel();
    private FansGroupModel specialFollowHeader = new FansGroupModel();
    private FansGroupModel managedGroupsHeader = new FansGroupModel();
    private FansGroupModel friendGroupsHeader = new FansGroupModel();
    private FansGroupModel interestGroupsHeader = new FansGroupModel();

    @Override
    public void onOwnerGroup(FansGroupModel subGroup) {
        if (subGroup == null) {
            myGroups.clear();
            return;
        }

        if (myGroups.isEmpty()) {
            myGroups.add(subGroup);
        } else {
            ArrayList<FansGroupModel> subGroups = new ArrayList<>();
            subGroups.add(subGroup);
            // Merging a one-item list removes every other entry, so this section holds at most one
            // group.
            mergeLists(subGroups, myGroups);
        }
    }

    @Override
    public void onTopGroups(ArrayList<FansGroupModel> subGroups) {
        if (subGroups == null || subGroups.isEmpty()) {
            specialFollowGroups.clear();
            return;
        }

        if (specialFollowGroups.isEmpty()) {
            specialFollowGroups.addAll(subGroups);
        } else {
            mergeLists(subGroups, specialFollowGroups);
        }
    }

    @Override
    public void onMemberGroups(ArrayList<FansGroupModel> subGroups) {
        if (subGroups == null || subGroups.isEmpty()) {
            managedGroups.clear();
            return;
        }

        if (managedGroups.isEmpty()) {
            managedGroups.addAll(subGroups);
        } else {
            mergeLists(subGroups, managedGroups);
        }
    }

    @Override
    public void onOtherGroups(ArrayList<FansGroupModel> subGroups) {
        if (subGroups == null || subGroups.isEmpty()) {
            friendGroups.clear();
            return;
        }

        if (friendGroups.isEmpty()) {
            friendGroups.addAll(subGroups);
        } else {
            mergeLists(subGroups, friendGroups);
        }
    }

    @Override
    public void onFreeGroups(ArrayList<FansGroupModel> subGroups) {
        if (subGroups == null || subGroups.isEmpty()) {
            interestGroups.clear();
            return;
        }

        if (interestGroups.isEmpty()) {
            interestGroups.addAll(subGroups);
        } else {
            mergeLists(subGroups, interestGroups);
        }
    }


    public ArrayList<FansGroupModel> buildList() {
        ArrayList<FansGroupModel> subGroups = new ArrayList<>();
        if (!myGroups.isEmpty()) {
            // Each title carries the current section size; for example, three groups put 3 inside
            // the full-width parentheses.
            myGroupsHeader.title = "我的圈子（" + myGroups.size() + "）";
            subGroups.add(myGroupsHeader);
            subGroups.addAll(myGroups);
        }

        if (!specialFollowGroups.isEmpty()) {
            specialFollowHeader.title = "特别关注的圈子（" + specialFollowGroups.size() + "）";
            subGroups.add(specialFollowHeader);
            subGroups.addAll(specialFollowGroups);
        }

        if (!managedGroups.isEmpty()) {
            managedGroupsHeader.title = "我管理的圈子（" + managedGroups.size() + "）";
            subGroups.add(managedGroupsHeader);
            subGroups.addAll(managedGroups);
        }

        if (!friendGroups.isEmpty()) {
            friendGroupsHeader.title = "好友圈子（" + friendGroups.size() + "）";
            subGroups.add(friendGroupsHeader);
            subGroups.addAll(friendGroups);
        }

        if (!interestGroups.isEmpty()) {
            interestGroupsHeader.title = "兴趣圈子（" + interestGroups.size() + "）";
            subGroups.add(interestGroupsHeader);
            subGroups.addAll(interestGroups);
        }

        return subGroups;
    }

    /**
     * Removes from viewSource every model whose groupId is absent from dataSource, and refreshes
     * the rest in place through copyFrom.
     */
    private void syncList(ArrayList<FansGroupModel> dataSource, ArrayList<FansGroupModel> viewSource) {
        for (Iterator<FansGroupModel> iterator = viewSource.iterator(); iterator.hasNext(); ) {
            FansGroupModel model = iterator.next();
            if (!updateIfPresent(dataSource, model)) {
                iterator.remove();
            }
        }
    }

    private boolean updateIfPresent(ArrayList<FansGroupModel> dataSource, FansGroupModel item) {
        for (FansGroupModel subGroup : dataSource) {
            if (subGroup.groupId.equals(item.groupId)) {
                item.copyFrom(subGroup);
                return true;
            }
        }
        return false;
    }

    /**
     * Makes currentSubGroups match subGroups in content and order while keeping its existing
     * instances. Example: current [A,B,C] and new [C,A,D]. The sync step drops B, giving [A,C]. At
     * i=0, C is found at 1, moved to 0, giving [C,A]. At i=1, A is already at 1 and is copied. At
     * i=2, D is missing and inserted, giving [C,A,D].
     */
    private void mergeLists(ArrayList<FansGroupModel> subGroups, ArrayList<FansGroupModel> currentSubGroups) {
        syncList(subGroups, currentSubGroups);
        // After the sync step an empty list means no ids overlapped, so the new data is taken as
        // is.
        if (currentSubGroups.isEmpty()) {
            currentSubGroups.addAll(subGroups);
        } else {
            for (int i = 0; i < subGroups.size(); i++) {
                FansGroupModel subGroup = subGroups.get(i);

                // Entries before i already match the new order, so a match found here is never at
                // an index below i.
                int matchIndex = findMatch(subGroup, currentSubGroups);
                if (matchIndex == -1) {
                    currentSubGroups.add(i, subGroup);
                } else {
                    if (matchIndex == i) {
                        FansGroupModel currentSubGroup = currentSubGroups.get(i);
                        currentSubGroup.copyFrom(subGroup);
                    } else {
                        FansGroupModel matchSubGroup = currentSubGroups.remove(matchIndex);
                        matchSubGroup.copyFrom(subGroup);
                        // After the removal the list can be shorter than i + 1; in that case the
                        // item is appended at the end instead of inserted at i.
                        if (currentSubGroups.size() - 1 < i) {
                            currentSubGroups.add(matchSubGroup);
                        } else {
                            currentSubGroups.add(i, matchSubGroup);
                        }
                    }
                }
            }
        }
    }

    private int findMatch(FansGroupModel item, ArrayList<FansGroupModel> list) {
        for (int i = 0; i < list.size(); i++) {
            FansGroupModel subGroup = list.get(i);
            if (subGroup.groupId.equals(item.groupId)) return i;
        }
        return -1;
    }

    @Override
    public void onFailed() {

    }

}
