/*
 * Retrofit interface for the agent endpoint, which looks up node addresses by gateway address or
 * by IMEI and returns them as a string array.
 */
package synoria.android.metaapi;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MetaApi {

    @GET("agent_api.php")
    Call<String[]> getIpByGateway(@Query("get_node_addresses") String nodeValue, @Query("gateway") String gateway);

    @GET("agent_api.php")
    Call<String[]> getIpByImei (@Query("get_node_addresses") String nodeValue, @Query("imei") String imei);

}
