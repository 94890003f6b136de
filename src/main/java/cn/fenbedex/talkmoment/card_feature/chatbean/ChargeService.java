package cn.fenbedex.talkmoment.card_feature.chatbean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.fenbedex.corelib.core.ResultCallback;
import cn.fenbedex.talkmoment.topic.rank.PrizeItem;
import unnamed.HttpHelper;
import unnamed.JsonUtils;
import unnamed.UserManager;

/**
 * 聊豆 (chat bean) account of the signed-in user: balance and records, the products on sale, the
 * phone-credit balance won in the lottery and its recharge, and the lottery draws and shard bag.
 */
public class ChargeService {
    private static final String BASE = "http://api.service.example";
    private static ChargeService instance;

    public interface BalanceListener {
        void onProducts(ArrayList<ChatbeanProduct> products);

        void onBalance(int balance);

        /** 0 once the balance arrived, -1 when it could not be loaded. */
        void onStatusChanged(int status);
    }

    public interface ChargeListener {
        void onBalance(int balance);

        void onRecords(ArrayList<ChargeRecord> records);

        void onFailed(int errorCode);
    }

    public interface Listener {
        void onCountChanged(int count);

        void onListLoaded(ArrayList<ChatBean> beans);

        void onFailed(int errorCode);
    }

    private final List<Listener> listeners = new ArrayList<>();
    private final List<PrizeItem> pendingItems = new ArrayList<>();
    private List<PrizeItem> shardBag = new ArrayList<>();

    public static ChargeService getInstance() {
        if (instance == null) {
            instance = new ChargeService();
        }
        return instance;
    }

    private static int uid() {
        return UserManager.getInstance().getUserId();
    }

    /** The answer with the keys of its result object copied to the top level where absent. */
    private static JSONObject answer(Exception e, String body) {
        JSONObject json = e == null ? JsonUtils.parseObject(body) : null;
        JSONObject result = json == null ? null : json.optJSONObject("result");
        if (result != null) {
            try {
                for (Iterator<String> keys = result.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!json.has(key)) {
                        json.put(key, result.get(key));
                    }
                }
            } catch (JSONException ignored) {
            }
        }
        return json;
    }

    private static void post(String path, JSONObject data, HttpHelper.ResultCallback callback) {
        HttpHelper.post2(BASE + path, data.toString(), callback);
    }

    private static JSONObject params(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", uid());
            for (int i = 0; i < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1]);
            }
        } catch (JSONException ignored) {
        }
        return json;
    }

    /** Loads the balance with its records; null when it could not be loaded. */
    private void loadBalance(final ResultCallback<JSONObject> callback) {
        HttpHelper.get(BASE + "/bean/user/balance/get?uid=" + uid(), new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception e, String body) {
                JSONObject json = answer(e, body);
                boolean ok = json != null && JsonUtils.getErrorMessage(json) == null && json.has("total_bean");
                if (ok) {
                    notifyCount(json.optInt("total_bean"), json.optJSONArray("records"));
                }
                callback.onResult(ok ? json : null);
            }
        });
    }

    public void requestBalance(final BalanceListener listener) {
        loadBalance(new ResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject json) {
                if (json == null) {
                    listener.onStatusChanged(-1);
                    return;
                }
                listener.onBalance(json.optInt("total_bean"));
                listener.onStatusChanged(0);
            }
        });
        HttpHelper.get(BASE + "/charge/product/list?uid=" + uid(), new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception e, String body) {
                JSONObject json = answer(e, body);
                JSONArray list = json == null ? null : json.optJSONArray("list");
                if (list == null) {
                    return;
                }
                ArrayList<ChatbeanProduct> products = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    products.add(new ChatbeanProduct(list.optJSONObject(i)));
                }
                listener.onProducts(products);
            }
        });
    }

    public void requestCharge(final ChargeListener listener) {
        loadBalance(new ResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject json) {
                if (json == null) {
                    listener.onFailed(-1);
                    return;
                }
                listener.onBalance(json.optInt("total_bean"));
                ArrayList<ChargeRecord> records = new ArrayList<>();
                JSONArray list = json.optJSONArray("records");
                for (int i = 0; list != null && i < list.length(); i++) {
                    records.add(new ChargeRecord(list.optJSONObject(i)));
                }
                listener.onRecords(records);
            }
        });
    }

    /** Registers for balance changes and reports the current balance. */
    public void addListener(final Listener listener) {
        listeners.add(listener);
        loadBalance(new ResultCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject json) {
                if (json == null) {
                    listener.onFailed(-1);
                }
            }
        });
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    private void notifyCount(int count, JSONArray records) {
        ArrayList<ChatBean> beans = new ArrayList<>();
        for (int i = 0; records != null && i < records.length(); i++) {
            beans.add(new ChatBean(records.optJSONObject(i)));
        }
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onCountChanged(count);
            listener.onListLoaded(beans);
        }
    }

    /** The phone-credit balance in thousandths of a yuan, as a Double; nothing on failure. */
    public void queryBalance(final ResultCallback callback) {
        HttpHelper.get(BASE + "/charge/user/balance/get?uid=" + uid(), new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception e, String body) {
                JSONObject json = answer(e, body);
                if (json != null && json.has("balance")) {
                    callback.onResult(Double.valueOf(json.optDouble("balance")));
                }
            }
        });
    }

    /** Recharges a phone from the phone-credit balance; the answer carries error.err_code. */
    public void recharge(String phone, int amount, final ResultCallback<JSONObject> callback) {
        post("/charge/user/recharge", params("phone", phone, "amount", amount), new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception e, String body) {
                callback.onResult(answer(e, body));
            }
        });
    }

    /** The number of shards in the bag. */
    public int getBeanCount() {
        int count = 0;
        for (PrizeItem item : shardBag) {
            count += item.owned;
        }
        return count;
    }

    public void drawPrize(JSONObject data, final ResultCallback<JSONObject> callback) {
        post("/lottery/user/draw", data, new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception e, String body) {
                callback.onResult(answer(e, body));
            }
        });
    }

    public PrizeItem findPendingItem(String name) {
        for (PrizeItem item : pendingItems) {
            if (item.name.equals(name)) {
                return item;
            }
        }
        return null;
    }

    public void savePendingItem(PrizeItem item) {
        pendingItems.add(item);
    }

    public void discardShard(String name, final ResultCallback<String> callback) {
        post("/lottery/user/shard/discard", params("name", name), new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception e, String body) {
                if (e == null && body != null) {
                    callback.onResult(body);
                }
            }
        });
    }

    public void fetchPrizes(String category, final ResultCallback<JSONObject> callback) {
        HttpHelper.get(BASE + "/lottery/prize/list?uid=" + uid() + "&category=" + android.net.Uri.encode(category),
                new HttpHelper.ResultCallback() {
                    @Override
                    public void onResult(Exception e, String body) {
                        callback.onResult(answer(e, body));
                    }
                });
    }

    public void fetchShardBag(final ResultCallback<JSONArray> callback) {
        HttpHelper.get(BASE + "/lottery/user/shards?uid=" + uid(), new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception e, String body) {
                callback.onResult(e == null ? JsonUtils.parseArray(body) : null);
            }
        });
    }

    public void saveShardBag(List<PrizeItem> bag) {
        shardBag = bag;
    }

    public List<PrizeItem> getShardBag() {
        return shardBag;
    }

    public void fetchWinners(final ResultCallback<JSONArray> callback) {
        HttpHelper.get(BASE + "/lottery/winners", new HttpHelper.ResultCallback() {
            @Override
            public void onResult(Exception e, String body) {
                callback.onResult(e == null ? JsonUtils.parseArray(body) : null);
            }
        });
    }
}
