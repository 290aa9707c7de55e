/*
 * Sends each in-app purchase API call to the Mobill server and turns its answer into purchase,
 * reservation, subscription or product objects, or into a MobillException. Every public API method
 * builds its call object from buildUrl and the stored app key (plus the app id for some calls),
 * logs the request JSON, and passes it to executeRequest, which runs the HTTP exchange and builds
 * the typed response from the body. The method then turns an error response into a MobillException
 * with an optional trace cause, or returns the response data. The enabled flag is read on each
 * buildUrl call, so setEnabled affects only calls started afterwards.
 */
package com.cynovio.android.iap.mobill;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Executors;

import org.json.JSONException;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.http.HttpClient;
import com.cynovio.android.http.HttpRequest;
import com.cynovio.android.http.HttpResponse;
import com.cynovio.android.iap.Product;
import com.cynovio.android.iap.Purchase;
import com.cynovio.android.iap.PurchaseReservation;
import com.cynovio.android.iap.Subscription;
import com.cynovio.android.logger.InternalLog;

class MobillApiClient implements MobillApi {

    private static final String TAG = "MobillClient";

    /**
     * Credentials sent with every call; the app id is passed only to the purchase verification,
     * purchase query, reservation and product calls.
     */
    private final String appKey;
    private final String appId;
    /**
     * Expected country of the product list; queryProductDetails compares it with the response's
     * country code, ignoring case, and must find it non-null there.
     */
    private final String countryCode;
    private final ServiceZone serviceZone;
    /**
     * False until setEnabled is called; read by buildUrl at the start of each call.
     */
    private boolean enabled;

    MobillApiClient(String appKey, String appId, String countryCode, ServiceZone serviceZone) {
        this.appKey = appKey;
        this.countryCode = countryCode;
        this.appId = appId;
        this.serviceZone = serviceZone;
        Executors.newSingleThreadExecutor();
    }

    /**
     * Builds the endpoint URL anew for each call from the service zone and the current enabled
     * flag; each API method turns a MalformedURLException from here into a MobillException.
     */
    public URL buildUrl() throws MalformedURLException {
        return UrlFactory.create(serviceZone, enabled);
    }

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    @Override
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Runs one HTTP exchange and maps every outcome to either a typed response or a
     * MobillException: transport errors, non-success HTTP answers and failures while building the
     * response object are each wrapped separately. The type argument decides which response class
     * parses the body, so callers get a ready object without casting.
     */
    public <T extends ApiResponse> T executeRequest(HttpRequest request, Class<T> type) throws MobillException {
        final HttpResponse response;
        try {
            // HttpClient를 이용하여 API 호출.
            response = HttpClient.execute(request, HttpResponse.class);

            // A non-success HTTP answer stops here with the server's own error code and message,
            // before any attempt to parse the body.
            if (!response.isSuccess()) {
                // 호출 실패: HttpResponse 확인하여 error code/message를 포함한 MobillException을 발생.
                throw new MobillException(response.getErrorCode(), response.getErrorMessage());
            }
        } catch (IOException e) {
            // HTTP 호출 도중 에러: ErrorCode와 에러 메시지를 정의하여 MobillException을 발생.
            throw MobillErrors.networkException(e.toString(), e);
        }

        // Reflection requires each response type to have a constructor taking the raw body String
        // that this class can reach. A missing constructor, or an exception thrown inside it such
        // as a parse error on a malformed body, is caught here and wrapped by
        // MobillErrors.fromException.
        try {
            // 호출 성공: response body를 API 응답 파라미터의 구조체(type)에 매칭.
            return type.getDeclaredConstructor(String.class).newInstance(response.getBody());
        } catch (Exception e) {
            // 예기치 않게 발생된 에러.
            throw MobillErrors.fromException(e.toString(), e);
        }
    }

    /**
     * Verifies a purchase and returns the Purchase taken from the response data.
     */
    @Override
    public Purchase verifyPurchase(VerifyPurchaseRequest request) throws MobillException {
        try {
            final ApiRequest apiRequest = new VerifyPurchaseCall(buildUrl(), appKey, appId, request);
            InternalLog.log(TAG, "Request to Verify purchase: " + apiRequest.toRequestJsonString(2));

            final VerifyPurchaseResponse apiResponse = executeRequest(apiRequest, VerifyPurchaseResponse.class);
            InternalLog.log(TAG, "Response to verify purchase: " + apiResponse.toJsonString(2));

            // A successful HTTP exchange can still carry an API-level error flag; the trace id and
            // message, when present, become the cause so the server trace stays attached to the
            // thrown exception.
            if (apiResponse.isError()) {
                final MobillTraceException apiCause = apiResponse.hasTrace()
                        ? new MobillTraceException(apiResponse.getTraceId(), apiResponse.getTraceMessage())
                        : null;
                throw new MobillException(apiResponse.getErrorCode(), apiResponse.getErrorMessage(), apiCause);
            }

            return apiResponse.getData();
        } catch (MalformedURLException er) {
            throw MobillErrors.fromException(er.toString(), er);
        } catch (JSONException ej) {
            throw MobillErrors.fromException(ej.toString(), ej);
        }
    }

    /**
     * Same flow as verifyPurchase but with the V2 call and request types; the answer is still
     * parsed by VerifyPurchaseResponse, so both versions return the same Purchase shape.
     */
    @Override
    public Purchase verifyPurchaseV2(VerifyPurchaseV2Request request) throws MobillException {
        try {
            final ApiRequest apiRequest = new VerifyPurchaseV2Call(buildUrl(), appKey, appId, request);
            InternalLog.log(TAG, "Request to Verify purchase: " + apiRequest.toRequestJsonString(2));

            final VerifyPurchaseResponse apiResponse = executeRequest(apiRequest, VerifyPurchaseResponse.class);
            InternalLog.log(TAG, "Response to verify purchase: " + apiResponse.toJsonString(2));

            if (apiResponse.isError()) {
                final MobillTraceException apiCause = apiResponse.hasTrace()
                        ? new MobillTraceException(apiResponse.getTraceId(), apiResponse.getTraceMessage())
                        : null;
                throw new MobillException(apiResponse.getErrorCode(), apiResponse.getErrorMessage(), apiCause);
            }

            return apiResponse.getData();
        } catch (MalformedURLException er) {
            throw MobillErrors.fromException(er.toString(), er);
        } catch (JSONException ej) {
            throw MobillErrors.fromException(ej.toString(), ej);
        }
    }

    /**
     * Returns the activated purchases list from the response data as it is, with no filtering or
     * copying here.
     */
    @Override
    public List<Purchase> queryActivatedPurchases(QueryActivatedPurchasesRequest request) throws MobillException {
        try {
            final ApiRequest apiRequest = new ActivatedPurchasesCall(buildUrl(), appKey, appId, request);
            InternalLog.log(TAG, "Request to query activated purchases: " + apiRequest.toRequestJsonString(2));

            final ActivatedPurchasesResponse apiResponse = executeRequest(apiRequest, ActivatedPurchasesResponse.class);
            InternalLog.log(TAG, "Response to query activated purchases: " + apiResponse.toJsonString(2));

            if (apiResponse.isError()) {
                final MobillTraceException apiCause = apiResponse.hasTrace()
                        ? new MobillTraceException(apiResponse.getTraceId(), apiResponse.getTraceMessage())
                        : null;
                throw new MobillException(apiResponse.getErrorCode(), apiResponse.getErrorMessage(), apiCause);
            }

            return apiResponse.getData();
        } catch (MalformedURLException er) {
            throw MobillErrors.fromException(er.toString(), er);
        } catch (JSONException ej) {
            throw MobillErrors.fromException(ej.toString(), ej);
        }
    }

    /**
     * Reserves a purchase before payment and returns the reservation from the response data;
     * unlike the other methods, the request and response log lines are not separated by a blank
     * line, which does not change behaviour.
     */
    @Override
    public PurchaseReservation reservePurchase(ReservePurchaseRequest request) throws MobillException {
        try {
            final ApiRequest apiRequest = new ReservePurchaseCall(buildUrl(), appKey, appId, request);
            InternalLog.log(TAG, "Request to reserve purchase: " + apiRequest.toRequestJsonString(2));
            final ReservePurchaseResponse apiResponse = executeRequest(apiRequest, ReservePurchaseResponse.class);
            InternalLog.log(TAG, "Response to reserve purchase: " + apiResponse.toJsonString(2));

            if (apiResponse.isError()) {
                final MobillTraceException apiCause = apiResponse.hasTrace()
                        ? new MobillTraceException(apiResponse.getTraceId(), apiResponse.getTraceMessage())
                        : null;
                throw new MobillException(apiResponse.getErrorCode(), apiResponse.getErrorMessage(), apiCause);
            }

            return apiResponse.getData();
        } catch (MalformedURLException er) {
            throw MobillErrors.fromException(er.toString(), er);
        } catch (JSONException ej) {
            throw MobillErrors.fromException(ej.toString(), ej);
        }
    }

    /**
     * Returns the consumable purchases list from the response data as it is, after the usual error
     * check.
     */
    @Override
    public List<Purchase> queryConsumablePurchases(QueryConsumablePurchasesRequest request) throws MobillException {
        try {
            final ApiRequest apiRequest = new ConsumablePurchasesCall(buildUrl(), appKey, appId, request);
            InternalLog.log(TAG, "Request to query consumable purchases: " + apiRequest.toRequestJsonString(2));

            final ConsumablePurchasesResponse apiResponse = executeRequest(apiRequest, ConsumablePurchasesResponse.class);
            InternalLog.log(TAG, "Response to query consumable purchases: " + apiResponse.toJsonString(2));

            if (apiResponse.isError()) {
                final MobillTraceException apiCause = apiResponse.hasTrace()
                        ? new MobillTraceException(apiResponse.getTraceId(), apiResponse.getTraceMessage())
                        : null;
                throw new MobillException(apiResponse.getErrorCode(), apiResponse.getErrorMessage(), apiCause);
            }

            return apiResponse.getData();
        } catch (MalformedURLException er) {
            throw MobillErrors.fromException(er.toString(), er);
        } catch (JSONException ej) {
            throw MobillErrors.fromException(ej.toString(), ej);
        }
    }

    /**
     * Sends no app id, unlike the purchase queries; success is shown only by returning without an
     * exception, since the response data is never read.
     */
    @Override
    public void changePurchaseStatus(ChangePurchaseStatusRequest request) throws MobillException {
        try {
            final ApiRequest apiRequest = new ChangePurchaseStatusCall(buildUrl(), appKey, request);
            InternalLog.log(TAG, "Request to change purchase status: " + apiRequest.toRequestJsonString(2));

            final ChangePurchaseStatusResponse apiResponse = executeRequest(apiRequest, ChangePurchaseStatusResponse.class);
            InternalLog.log(TAG, "Response to change purchase status: " + apiResponse.toJsonString(2));

            if (apiResponse.isError()) {
                final MobillTraceException apiCause = apiResponse.hasTrace()
                        ? new MobillTraceException(apiResponse.getTraceId(), apiResponse.getTraceMessage())
                        : null;
                throw new MobillException(apiResponse.getErrorCode(), apiResponse.getErrorMessage(), apiCause);
            }
        } catch (MalformedURLException er) {
            throw MobillErrors.fromException(er.toString(), er);
        } catch (JSONException ej) {
            throw MobillErrors.fromException(ej.toString(), ej);
        }
    }

    /**
     * Sends no app id; returns the subscription list from the response data after the usual error
     * check.
     */
    @Override
    public List<Subscription> querySubscriptionStatus(SubscriptionStatusRequest request) throws MobillException {
        try {
            final ApiRequest apiRequest = new SubscriptionStatusCall(buildUrl(), appKey, request);
            InternalLog.log(TAG, "Request to query subscriptions status: " + apiRequest.toRequestJsonString(2));

            final SubscriptionStatusResponse apiResponse = executeRequest(apiRequest, SubscriptionStatusResponse.class);
            InternalLog.log(TAG, "Response to query subscriptions status: " + apiResponse.toJsonString(2));

            if (apiResponse.isError()) {
                final MobillTraceException apiCause = apiResponse.hasTrace()
                        ? new MobillTraceException(apiResponse.getTraceId(), apiResponse.getTraceMessage())
                        : null;
                throw new MobillException(apiResponse.getErrorCode(), apiResponse.getErrorMessage(), apiCause);
            }

            return apiResponse.getData();
        } catch (MalformedURLException er) {
            throw MobillErrors.fromException(er.toString(), er);
        } catch (JSONException ej) {
            throw MobillErrors.fromException(ej.toString(), ej);
        }
    }

    /**
     * Uses the concrete PurchaseEventCall type but otherwise follows the same flow; it returns
     * nothing, so a logged event is confirmed only by not throwing.
     */
    @Override
    public void logPurchaseEvent(PurchaseEventLog log) throws MobillException {
        try {
            final PurchaseEventCall apiRequest = new PurchaseEventCall(buildUrl(), appKey, log);
            InternalLog.log(TAG, "Request to log purchase event: " + apiRequest.toRequestJsonString(2));

            final PurchaseEventResponse apiResponse = executeRequest(apiRequest, PurchaseEventResponse.class);
            InternalLog.log(TAG, "Response to log purchase event: " + apiResponse.toJsonString(2));

            if (apiResponse.isError()) {
                final MobillTraceException apiCause = apiResponse.hasTrace()
                        ? new MobillTraceException(apiResponse.getTraceId(), apiResponse.getTraceMessage())
                        : null;
                throw new MobillException(apiResponse.getErrorCode(), apiResponse.getErrorMessage(), apiCause);
            }
        } catch (MalformedURLException er) {
            throw MobillErrors.fromException(er.toString(), er);
        } catch (JSONException ej) {
            throw MobillErrors.fromException(ej.toString(), ej);
        }
    }

    /**
     * Adds two checks after the usual error check: the body's own success flag and a match between
     * the body's country code and the one this client was built with.
     */
    @Override
    public List<Product> queryProductDetails(ProductsRequest request) throws MobillException {
        try {
            final MobillRequest apiRequest = new ProductDetailsCall(buildUrl(), appKey, appId, request);
            // Logs through MobillRequest.toJsonString, which shows the URL and headers, instead of
            // the request-body form the other methods log.
            InternalLog.log(TAG, "Request to query product details: " + apiRequest.toJsonString(2));

            final ProductsResponse apiResponse = executeRequest(apiRequest, ProductsResponse.class);
            InternalLog.log(TAG, "Response to query product details: " + apiResponse.toJsonString(2));

            if (apiResponse.isError()) {
                MobillTraceException apiCause = apiResponse.hasTrace()
                        ? new MobillTraceException(apiResponse.getTraceId(), apiResponse.getTraceMessage())
                        : null;
                throw new MobillException(apiResponse.getErrorCode(), apiResponse.getErrorMessage(), apiCause);
            }

            final ProductsBody body = apiResponse.getData();
            // A response without the error flag can still report failure inside its body; that
            // case raises the fixed PRODUCTS_FAILED error.
            if (!body.isSuccess()) {
                throw MobillErrors.PRODUCTS_FAILED;
            }

            // The comparison ignores case, so a body code of "kr" passes for a client built with
            // "KR"; any other code raises COUNTRY_MISMATCH instead of returning the products.
            if (!countryCode.equalsIgnoreCase(body.getCountryCode())) {
                throw MobillErrors.COUNTRY_MISMATCH;
            }

            return body.getProducts();
        } catch (MalformedURLException er) {
            throw MobillErrors.fromException(er.toString(), er);
        } catch (JSONException ej) {
            throw MobillErrors.fromException(ej.toString(), ej);
        }
    }

}
