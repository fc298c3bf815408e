package example;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.dalvivik.dlcodis.ICodisSerivce;
import com.dalvivik.dlcodis.impl.CodisServiceImpl;
import com.dalvivik.dlcodis.utils.CodisUtils;

import org.springframework.context.support.GenericApplicationContext;

/**
 * The library as a Spring user takes it: a context holding CodisUtils and a CodisServiceImpl bean.
 * Arguments: ZooKeeper address, session timeout in ms and proxy path, by default those of stubs/codis-stub.sh.
 */
public class CodisExample {

    /**
     * Parses the three optional arguments and starts a context in which Spring builds
     * CodisServiceImpl from them and fills CodisUtils' static context. The service is then taken
     * from that context to write a JSON object with an expiry and read it back. Arguments missing
     * from the end fall back to the local defaults. A timeout that is not a number makes parseInt
     * throw before anything connects.
     */
    public static void main(String[] args) throws Exception {
        String zkAddr = args.length > 0 ? args[0] : "127.0.0.1:2181";
        int zkSessionTimeoutMs = args.length > 1 ? Integer.parseInt(args[1]) : 30000;
        String zkPath = args.length > 2 ? args[2] : "/jodis/demo";

        try (GenericApplicationContext context = new GenericApplicationContext()) {
            context.registerBean(CodisUtils.class);
            // The three values are passed to the CodisServiceImpl constructor, in the same order
            // as the test passes them.
            context.registerBean(CodisServiceImpl.class, zkAddr, zkSessionTimeoutMs, zkPath);
            context.refresh();

            // This works only after refresh, which is when Spring stores the context in
            // CodisUtils.
            ICodisSerivce codis = CodisUtils.applicationContext.getBean(ICodisSerivce.class);
            // With the colon join this gives the key "example:user:1".
            String key = CodisUtils.getGroupedCodisKey("example", "user:1");
            JSONObject user = new JSONObject();
            user.put("id", 1);
            user.put("name", "Alice");
            codis.set(key, user, CodisUtils.stubCacheExpireTimeInSec);

            JSONObject read = codis.get(key, new TypeReference<JSONObject>() {});
            System.out.println("read back " + key + " = " + read);
            System.out.println("ttl of " + key + ": " + codis.ttl(key) + " s");
            // The pool is closed by hand before the context closes.
            codis.getJedisPool().close();
        }
    }
}
