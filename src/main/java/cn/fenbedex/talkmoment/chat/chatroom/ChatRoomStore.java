package cn.fenbedex.talkmoment.chat.chatroom;

import java.util.HashMap;

/**
 * Keeps one ChatRoom per room id for the life of the app, so a room reopened keeps its state.
 */
public class ChatRoomStore {

    private static ChatRoomStore instance;
    private final HashMap<String, ChatRoom> rooms = new HashMap<>();

    public static synchronized ChatRoomStore getInstance() {
        if (instance == null) {
            instance = new ChatRoomStore();
        }
        return instance;
    }

    public ChatRoom getRoom(String roomId, String name) {
        ChatRoom room = rooms.get(roomId);
        if (room == null) {
            room = new ChatRoom(roomId, name);
            rooms.put(roomId, room);
        }
        return room;
    }

    public void release() {
        rooms.clear();
    }
}
