package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import cn.fenbedex.talkmoment.home.user.WaOccupationModel;

/**
 * The signed-in user's profile as the server sends it (user/sync, login answers):
 * {uid, name, avatar, level, gender, desc, school, birthday, career:{id,name}, taste:[...], token}.
 */
public class UserInfo {
    private int uid;
    private String name = "";
    private String avatar = "";
    private String avatarId = "";
    private String description = "";
    private String school = "";
    private String token = "";
    private int level = 1;
    private int gender;
    private long birthday;
    private WaOccupationModel career;
    private List<TopicModel> tastes = new ArrayList<>();

    public void parse(JSONObject json) {
        uid = json.optInt("uid", uid);
        name = json.optString("name", name);
        avatar = json.optString("avatar", avatar);
        avatarId = json.optString("avatar_id", avatarId);
        description = json.optString("desc", description);
        school = json.optString("school", school);
        token = json.optString("token", token);
        level = json.optInt("level", level);
        gender = json.optInt("gender", gender);
        birthday = json.optLong("birthday", birthday);
        JSONObject careerJson = json.optJSONObject("career");
        if (careerJson != null) {
            career = new WaOccupationModel(careerJson);
        }
        JSONArray tasteJson = json.optJSONArray("taste");
        if (tasteJson != null) {
            tastes = new ArrayList<>();
            for (int i = 0; i < tasteJson.length(); i++) {
                tastes.add(new TopicModel(String.valueOf(i), tasteJson.optString(i)));
            }
        }
    }

    public int getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The name shown for the user; a user without a name is shown by uid. */
    public String getUserIdentifier() {
        return JsonUtils.isEmpty(name) ? String.valueOf(uid) : name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLevel() {
        return String.valueOf(level);
    }

    public int getGender() {
        return gender;
    }

    public long getBirthday() {
        return birthday;
    }

    public WaOccupationModel getCareer() {
        return career;
    }

    public void setCareer(WaOccupationModel career) {
        this.career = career;
    }

    public List<TopicModel> getTastes() {
        return tastes;
    }

    public void setTastes(List<TopicModel> tastes) {
        this.tastes = tastes;
    }
}
