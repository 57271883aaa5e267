/*
 * Callbacks that receive a list item count and room edit or delete requests.
 */
package com.welmeno.deft.android;

public interface RoomAdapterActionListener {
    void onListItemCount(int count);

    void editRoom(String roomId, String roomName, String roomType);

    void deleteRoom(String roomId, String roomName);
}
