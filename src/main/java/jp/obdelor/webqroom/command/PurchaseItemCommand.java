/*
 * Runs an in-app purchase that the page asks for through a JavaScript bridge. The injected script
 * stores the page's callback in callbackRegistry under the next index and navigates to
 * purchase_item with item, quantity and that index in the fragment. execute then shows a progress
 * dialog and asks the create-transaction URL for a transaction id, which is handed to the payment
 * service; when that succeeds, the close-transaction URL is called. Results reach the page through
 * dispatchCompletion, which fires onPurchaseComplete with the same index, while error paths call
 * cancelTransaction and some show an error dialog.
 */
package jp.obdelor.webqroom.command;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import jp.obdelor.webqroom.BaseActivity;
import jp.obdelor.webqroom.ResourceIds;
import jp.obdelor.webqroom.WebPageController;
import jp.obdelor.webqroom.callback.CallbackRegistry;
import jp.obdelor.webqroom.callback.CallbackRegistry.PurchaseListener;
import jp.obdelor.webqroom.d.DialogData;
import jp.obdelor.webqroom.d.PaymentCallbacks;
import jp.obdelor.webqroom.d.PaymentManager;
import jp.obdelor.webqroom.d.PaymentResultCallback;
import jp.obdelor.webqroom.d.ResultStatus;
import jp.obdelor.webqroom.d.Transaction;
import jp.obdelor.webqroom.d.TransactionStatus;

/**
 * Registers itself with the CallbackRegistry as its PurchaseListener, so onCancel can cancel
 * transactions the payment service still reports as pending.
 */
public class PurchaseItemCommand extends BaseCommand implements PurchaseListener {

  private static String TAG = PurchaseItemCommand.class.getSimpleName();
  /**
   * These are the error codes the page sees; getScript publishes both as
   * ErrorCodes.PURCHASING_CANCELED and PURCHASING_FAILED so page code can compare against them.
   */
  public static int CANCELED_CODE = 400;
  public static int FAILED_CODE = 500;

  /**
   * One client serves both HTTP calls, and the two URLs are fixed at construction.
   */
  private final AsyncHttpClient client;
  private String createTransactionUrl;
  private String closeTransactionUrl;

  public PurchaseItemCommand(AsyncHttpClient client, CallbackRegistry payCBHandler,
      String createTransactionUrl, String closeTransactionUrl) {
    this.client = client;
    this.createTransactionUrl = createTransactionUrl;
    this.closeTransactionUrl = closeTransactionUrl;
    // Registration happens in the constructor, before any purchase runs, so a cancel delivered
    // through the registry can reach onCancel.
    payCBHandler.setPurchaseListener(this);
  }

  @Override
  public String getPath() {
    return "/purchase_item";
  }

  @Override
  public String getScript() {
    StringBuilder sb = new StringBuilder();
    sb.append("(function(){");
    // The script assumes window.<namespace>.ErrorCodes and callbackRegistry already exist; it only
    // assigns into them, and in JavaScript an assignment through an undefined object throws.
    sb.append("window.").append(getNamespace()).append(".ErrorCodes.PURCHASING_FAILED = ")
        .append(FAILED_CODE).append(";");
    sb.append("window.").append(getNamespace()).append(".ErrorCodes.PURCHASING_CANCELED = ")
        .append(CANCELED_CODE).append(";");
    sb.append("window.").append(getNamespace()).append(".purchaseCallback")
        .append(" = document.createElement('div');");
    sb.append("window.").append(getNamespace()).append(".purchaseItem").append(" = ");
    sb.append("function(itemId, qty, callback){");
    // The id is the registry length at call time, so successive calls get 0, 1, 2 and so on; with
    // one callback already stored, the next purchase sends cbid=1.
    sb.append("  var callbackId = window.").append(getNamespace()).append(".callbackRegistry.length;");
    sb.append("  window.").append(getNamespace()).append(".callbackRegistry[callbackId] = callback;");
    // Navigating to the custom scheme is how the call reaches execute; the fragment carries
    // item_id, qty and cbid, which execute reads back by those keys.
    sb.append("  location.href='").append(getScheme()).append("://").append(getPath())
        .append("#item_id=' + itemId + '&qty=' + qty + '&cbid=' + callbackId;");
    sb.append("};");
    sb.append("window.").append(getNamespace()).append(".purchaseCallback")
        .append(".addEventListener('onPurchaseComplete', function(event) {");
    // The page callback is looked up by the id carried on the event and called with event.error,
    // which is null on success.
    sb.append("  window.").append(getNamespace()).append(".callbackRegistry[event.callbackId].call(this, event.error);");
    sb.append("}, false);");
    sb.append("window.").append(getNamespace()).append(".purchaseCallback")
        .append(".dispatchCompleteEvent").append(" = ");
    sb.append("function(callbackId, errorCode, description){");
    sb.append(" var onCompleteEvent = document.createEvent('Event');");
    sb.append(" onCompleteEvent.initEvent('onPurchaseComplete', true, true);");
    sb.append(" onCompleteEvent.callbackId = callbackId;");
    // Any falsy errorCode, such as null or 0, counts as success; reportSuccess relies on this by
    // passing a literal null.
    sb.append(" if(errorCode){");
    sb.append("  onCompleteEvent.error = {};");
    sb.append("  onCompleteEvent.error.errorCode = errorCode;");
    sb.append("  onCompleteEvent.error.description = description;");
    sb.append(" } else {");
    sb.append("  onCompleteEvent.error = null;");
    sb.append(" }");
    sb.append("  window.").append(getNamespace()).append(".purchaseCallback.dispatchEvent(onCompleteEvent);");
    sb.append("}; ");
    sb.append("})();");
    return sb.toString();
  }

  @Override
  public void execute(BaseActivity activity, Map<String, String> params) {
    // Every parameter arrives as a string, and a missing key yields null, which is carried along
    // as is.
    PurchaseRequest requestInfo = new PurchaseRequest(activity, params.get("cbid"),
        params.get("item_id"), params.get("qty"));
    // The dialog stays up during the create call; continueTransaction, showCancelConfirmDialog,
    // showErrorDialog or dispatchCompletion dismisses it.
    requestInfo.getProgressDialog().setMessage(requestInfo.getString(ResourceIds.Dialogs.Dialogs_10));
    requestInfo.getProgressDialog().show();
    createTransaction(requestInfo);
  }

  public void createTransaction(PurchaseRequest request) {
    RequestParams params = new RequestParams();
    params.put("item_id", request.getItemId());
    params.put("qty", request.getQty());

    // Both callbacks move to the UI thread because the steps that follow show dialogs and touch
    // the WebView.
    client.get(createTransactionUrl, params, new AsyncHttpResponseHandler() {
      @Override
      public void onSuccess(final String response) {
        request.activity.runOnUiThread(new Runnable() {
          public void run() {
            handleCreateResponse(request, response);
          }
        });

      }

      @Override
      public void onFailure(final Throwable e, final String response) {
        request.activity.runOnUiThread(new Runnable() {
          public void run() {
            handleCreateFailure(request, e, response);
          }
        });
      }
    });
  }

  private void handleCreateResponse(PurchaseRequest request, String response) {
    try {
      JSONObject jsonResponse = new JSONObject(response);
      // optBoolean gives false when the key is absent, so a response without success is treated as
      // a failure; optInt gives 0 for a missing errorCode.
      boolean success = jsonResponse.optBoolean("success");
      if (!success) {
        int errorCode = jsonResponse.optInt("errorCode");
        String errorMessage = jsonResponse.optString("errorMessage");
        // error code 120 offers to open the bank UI instead of reporting an error
        if (errorCode == 120) {
          showCancelConfirmDialog(request);
        } else {
          showErrorDialog(request, errorMessage);
          // The server's own code and message are passed on, so the page can see codes other than
          // the two published ones.
          reportError(request, new DialogData(errorCode, errorMessage));

        }
      } else {
        String transactionId = jsonResponse.optString("transactionId");
        // Until this point transactionId is null, so cancel calls made on earlier failure paths
        // are skipped.
        request.setTransactionId(transactionId);

        continueTransaction(request);

      }
    } catch (JSONException e) {
      // Unparseable JSON is handled like a network failure, with an empty response body.
      handleCreateFailure(request, e, "");
    }
  }

  private void handleCreateFailure(PurchaseRequest request, Throwable e, String response) {
    // A null message makes showErrorDialog fall back to a generic string resource.
    showErrorDialog(request, null);
    reportError(request, new DialogData(FAILED_CODE, "Create transaction failure", e));

  }

  public void continueTransaction(final PurchaseRequest request) {
    // The request's progress dialog is dismissed before handing off to the payment service;
    // closeTransaction later uses a dialog of its own.
    request.getProgressDialog().dismiss();

    PaymentManager.getPaymentService().continueTransaction(request.getActivity(), request.getTransactionId(),
        new PaymentCallbacks.ContinueTransactionCallback() {

      @Override
      public void onContinueResult(TransactionStatus status, DialogData error, Transaction transaction) {

        // On success the transaction is closed; on error or cancel it is cancelled and FAILED_CODE
        // or CANCELED_CODE is reported; any other status throws.
        switch (status) {
          case success:
            closeTransaction(request);
            break;

          case error:
            DialogData errorData = error;
            cancelTransaction(request.getTransactionId());
            // The description here is the payment error's toString, not a server message.
            reportError(request, new DialogData(FAILED_CODE, errorData.toString()));
            break;

          case cancel:
            cancelTransaction(request.getTransactionId());
            reportError(request,
                new DialogData(CANCELED_CODE, "purchasing canceled"));
            break;

          default:
            throw new IllegalArgumentException("Unknown status: " + status);
        }

      }
    });

  }

  public void closeTransaction(final PurchaseRequest request) {
    // A new non-cancelable dialog is created and passed to the handlers, because the request's
    // dialog was already dismissed in continueTransaction.
    final ProgressDialog progressDialog = new ProgressDialog(request.getActivity());
    progressDialog.setCancelable(false);
    progressDialog.setMessage(request.getString(ResourceIds.Dialogs.Dialogs_11));
    progressDialog.show();

    RequestParams params = new RequestParams();
    params.put("transactionId", request.getTransactionId());

    client.get(closeTransactionUrl, params, new AsyncHttpResponseHandler() {
      @Override
      public void onSuccess(final String response) {

        request.activity.runOnUiThread(new Runnable() {
          public void run() {
            handleCloseResponse(request, progressDialog, response);
          }
        });
      }

      @Override
      public void onFailure(final Throwable e, final String response) {

        request.activity.runOnUiThread(new Runnable() {
          public void run() {
            handleCloseFailure(request, progressDialog, e, response);
          }
        });
      }
    });
  }

  private void handleCloseResponse(PurchaseRequest request, ProgressDialog progressDialog,
      String response) {
    // The dialog is dismissed first, so it goes away on both success and failure.
    progressDialog.dismiss();
    try {
      JSONObject jsonResponse = new JSONObject(response);
      boolean success = jsonResponse.optBoolean("success");
      // These values are read before success is checked but are used only when success is false.
      int errorCode = jsonResponse.optInt("errorCode");
      String errorMessage = jsonResponse.optString("errorMessage");

      if (!success) {
        // transactionId is set by now, so showErrorDialog also cancels the transaction before the
        // error is reported.
        showErrorDialog(request, errorMessage);
        reportError(request, new DialogData(errorCode, errorMessage));
      } else {
        reportSuccess(request);

      }
    } catch (JSONException e) {
      handleCloseFailure(request, progressDialog, e, "");
    }
  }

  private void handleCloseFailure(PurchaseRequest request, ProgressDialog progressDialog,
      Throwable e, String response) {
    // Same steps as the failed close response, but with FAILED_CODE and the generic dialog
    // message.
    progressDialog.dismiss();
    showErrorDialog(request, null);
    DialogData error = new DialogData(FAILED_CODE, "purchasing failed", e);
    reportError(request, error);

  }

  /**
   * Asks the user whether to open the bank UI; the positive button opens it and ignores its
   * result, and the negative button only closes the dialog.
   */
  private void showCancelConfirmDialog(final PurchaseRequest request) {
    request.getProgressDialog().dismiss();
    new AlertDialog.Builder(request.getActivity()).setMessage(ResourceIds.Dialogs.Dialogs_12)
        .setCancelable(false)
        .setPositiveButton(ResourceIds.Dialogs.Dialogs_13, new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dialog, int id) {
            PaymentManager.getSnsService().showBankUi(request.getActivity(),
                new PaymentResultCallback() {

                  @Override
                  public void onComplete(ResultStatus status, DialogData error) {

                  }
                });
          }
        }).setNegativeButton(ResourceIds.Dialogs.Dialogs_14, new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dialog, int id) {
          }
        }).show();

  }

  public void reportSuccess(PurchaseRequest request) {
    // The string "null" is spliced in unquoted as a JavaScript null errorCode, so the page sees
    // success; the description becomes the quoted text "null", which the script ignores.
    dispatchCompletion(request, "null", "null");
  }

  public void reportError(PurchaseRequest request, DialogData error) {
    // The int code becomes its decimal text, for example "500", which dispatchCompletion splices
    // in unquoted so the script receives a number.
    dispatchCompletion(request, String.valueOf(error.getCode()), error.getDescription());
  }

  private void showErrorDialog(PurchaseRequest request, String errorMessage) {
    // The progress dialog is dismissed and a cancel is attempted before the message is shown, so
    // callers do not have to do either.
    request.getProgressDialog().dismiss();
    cancelTransaction(request.getTransactionId());
    // Null, empty or whitespace-only messages, for example "  ", are replaced with a generic
    // string resource.
    if (errorMessage == null || errorMessage.trim().length() == 0) {
      errorMessage = request.activity.getString(ResourceIds.Dialogs.Dialogs_15);
    }

    new AlertDialog.Builder(request.getActivity()).setMessage(errorMessage).setCancelable(false)
        .setNegativeButton(ResourceIds.Dialogs.Dialogs_6, new DialogInterface.OnClickListener() {

          public void onClick(DialogInterface dialog, int id) {

          }
        }).show();

  }

  private void dispatchCompletion(PurchaseRequest request, String errorCode, String description) {

    request.getProgressDialog().dismiss();
    WebPageController webPageController = request.getActivity().getWebPageController();
    // With no controller, nothing is dispatched and the page callback is not called.
    if (webPageController != null) {
      // The balance is refreshed for every result dispatched, success or failure.
      webPageController.refreshBalance();
      WebView webView = webPageController.getWebView();

      StringBuilder sb = new StringBuilder();
      sb.append("javascript:");
      sb.append("if(window.").append(getNamespace()).append(" && window.");
      sb.append(getNamespace()).append(".purchaseCallback").append(")");
      sb.append("  window.").append(getNamespace()).append(".purchaseCallback");
      // The callback id is JSON-quoted, so the page receives it as a string such as "1", which
      // still indexes callbackRegistry.
      sb.append(".dispatchCompleteEvent").append("(")
          .append(JSONObject.quote(String.valueOf(request.getCallbackId())))
          .append(",");
      // quoted so that the message cannot break out of the script
      sb.append(errorCode).append(",").append(JSONObject.quote(String.valueOf(description)));
      sb.append(");");

      // Loading a javascript: URL runs the snippet in the current page; the if guard skips it when
      // that page has no purchase bridge defined.
      webView.loadUrl(sb.toString());

    }

  }

  @Override
  public void onCancel() {
    // Cancels every transaction the payment service reports as pending, not only one tied to a
    // particular request.
    cancelPendingTransactions();
  }

  private void cancelPendingTransactions() {
    PaymentManager.getPaymentService().getPendingTransactions(new PaymentCallbacks.PendingTransactionsCallback() {

      @Override
      public void onPendingResult(ResultStatus status, DialogData error, List<String> transactionIds) {
        switch (status) {
          case success:
            // An empty list cancels nothing.
            for (String transid : transactionIds) {
              cancelTransaction(transid);
            }
            break;

          case error:
            // A lookup error is ignored, so nothing is cancelled or reported.
            break;

          default:
            throw new IllegalArgumentException("Unknown status: " + status);
        }

      }
    });
  }

  private void cancelTransaction(String transactionId) {
    // A null id, as on failures before the create response supplies one, skips the call to the
    // service.
    if (transactionId != null) {
      PaymentManager.getPaymentService().cancelTransaction(transactionId, new PaymentCallbacks.CancelTransactionCallback() {

        @Override
        public void onCancelResult(ResultStatus status, DialogData error, Transaction transaction) {
          // The outcome is ignored either way; only an unexpected status throws.
          switch (status) {
            case success:
              break;

            case error:
              break;

            default:
              throw new IllegalArgumentException("Unknown status: " + status);
          }

        }
      });
    }
  }

  /**
   * Holds the state for one purchase across the async steps; only transactionId changes after
   * construction, and it is set once the create call succeeds.
   */
  private static class PurchaseRequest {

    private final BaseActivity activity;
    private final ProgressDialog progressDialog;
    private final String callbackId;
    private final String itemId;
    private final String qty;
    private String transactionId;

    public PurchaseRequest(BaseActivity activity, String callbackId, String itemId, String qty) {
      this.activity = activity;
      // The dialog is made non-cancelable so the back key cannot dismiss it while a request is in
      // flight.
      this.progressDialog = new ProgressDialog(activity);
      this.progressDialog.setCancelable(false);
      this.callbackId = callbackId;
      this.itemId = itemId;
      this.qty = qty;
    }

    public ProgressDialog getProgressDialog() {
      return progressDialog;
    }

    public String getCallbackId() {
      return callbackId;
    }

    public String getItemId() {
      return this.itemId;
    }

    public String getQty() {
      return this.qty;
    }

    public void setTransactionId(String transId) {
      this.transactionId = transId;
    }

    public String getTransactionId() {
      return this.transactionId;
    }

    public BaseActivity getActivity() {
      return activity;
    }

    public String getString(int resId) {
      return activity.getString(resId);
    }
  }
}
