/*
 * Lets the user recover the lock password with a code sent by email. The stored recovery address
 * is shown. The send button posts a request for a code, and the reset button posts the entered
 * code, with the same identity, to a verify endpoint. Both URLs and the app id come from remote
 * config, and both requests run asynchronously. On a verified code the current user session is
 * stored as unlocked and the screen closes; every other outcome shows a dialog whose button also
 * closes the screen. Callbacks check isFinishing before showing a dialog.
 */
package com.bridazo.test.module.appprotect;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tormerio.app.framework.AppFramework;
import com.tormerio.app.framework.UserStatusManager;
import com.tormerio.commons.config.RemoteConfig;
import com.tormerio.commons.utils.HttpError;
import com.tormerio.commons.http.HttpRequest;
import com.tormerio.commons.http.JsonHttpRequest;
import com.tormerio.commons.http.connection.HttpConnection;
import com.bridazo.test.R;
import com.bridazo.test.common.StatusBarHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends AppLockBaseActivity {
    /**
     * Read once in onCreate and used as the identity id in both requests, so a later change to the
     * stored email is not seen until the activity is recreated.
     */
    private String mRecoveryEmail;

    @Override
    protected void onCreate(Bundle arguments) {
        super.onCreate(arguments);
        setContentView(R.layout.activity_forget_password);
        StatusBarHelper.setStatusBarColor(this, getResources().getColor(R.color.app_lock_system_status_bar_color));

        Toolbar toolbar = (Toolbar) findViewById(R.id.forget_password_toolbar);
        setSupportActionBar(toolbar);
        // Called after setSupportActionBar, so the bar returned is the one backed by this toolbar.
        ActionBar actionBar = getDelegate().getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.forget_password_toolbar_title));

        // Set after the toolbar is installed as the action bar, so this icon and the
        // finish-on-click handler replace the default up navigation.
        toolbar.setNavigationIcon(R.drawable.svg_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mRecoveryEmail = AppLockProvider.getForgetPasswordUserEmail();
        // Only displays the address; the requests use mRecoveryEmail, not this view's text.
        TextView firstEditText = (TextView) findViewById(R.id.forget_password_first_edit_text);
        firstEditText.setText(mRecoveryEmail);

        TextView sendEmailButton = (TextView) findViewById(R.id.forget_password_send_email_text);
        sendEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The body has the shape {"identity":{"id":<email>,"type":"email"},"app_id":<id>},
                // and the verify request adds a "token" field to it.
                JSONObject requestJSON = new JSONObject();
                try {
                    JSONObject identity = new JSONObject();
                    identity.put("id", mRecoveryEmail);
                    identity.put("type", "email");
                    requestJSON.put("identity", identity);
                    requestJSON.put("app_id", RemoteConfig.getString("YOUR_APP_ID",
                            new String[]{"libCommons", "AppID"}));
                } catch (JSONException e) {
                    // If the body cannot be built, the click does nothing more and no request is
                    // sent.
                    e.printStackTrace();
                    return;
                }

                JsonHttpRequest connection = new JsonHttpRequest(
                        RemoteConfig.getString("https://accounts.example/YOUR_APP_ID/userverify/token/send",
                                new String[]{"Application", "Modules", "AppLock", "ForgotPasswordSendEmailUrl"}),
                        HttpConnection.Method.POST, requestJSON);
                // Despite the listener's name, onSuccess receives every completed response, and
                // isSuccess() tells a good response from a failed one. onError covers failures
                // where the connection itself did not complete.
                connection.setErrorListener(new HttpRequest.ErrorListener() {
                    @Override
                    public void onSuccess(final HttpRequest httpRequest) {
                        new StringBuilder("SendEmail onConnectionFinished() hsHttpConnection.isSucceeded() = ").
                                append(httpRequest.isSuccess());
                        String resultString = httpRequest.getResponseString();
                        new StringBuilder("SendEmail onConnectionFinished() resultString = ").
                                append(resultString);
                        // The response can arrive after the user has left the screen, so no dialog
                        // is shown for an activity that is already finishing.
                        if (isFinishing()) {
                            return;
                        }
                        if (httpRequest.isSuccess()) {
                            // The raw text is checked before any JSON parsing: a successful
                            // response containing this phrase is treated as a send-too-often reply
                            // and shows the frequency hint.
                            if (resultString.contains("After seconds")) {
                                new AlertDialog.Builder(ForgetPasswordActivity.this).setTitle((CharSequence) null)
                                        .setMessage(getString(R.string.forget_password_avoid_frequency_send_email_hint))
                                        .setPositiveButton(getString(R.string.app_lock_ok_text), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        })
                                        .setNegativeButton(null, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        }).show();
                            } else {
                                JSONObject resultJSON = httpRequest.getResponseJson();
                                new StringBuilder("SendEmail onConnectionFinished() resultJSON = ").
                                        append(resultJSON);
                                try {
                                    // The result is read from meta.code. A missing meta object or
                                    // code throws JSONException and leads to the unknown-error
                                    // dialog below.
                                    int code = resultJSON.getJSONObject("meta").getInt("code");
                                    if (code == 200) {
                                        // On 200 only a long toast appears and the activity stays
                                        // open, so the user can type the emailed code into the
                                        // second field.
                                        Toast.makeText(AppFramework.getContext(),
                                                R.string.forget_password_after_send_email_toast_hint,
                                                Toast.LENGTH_LONG).show();
                                    } else {
                                        // Any non-200 code shows the send-failed message; pressing
                                        // OK closes the screen.
                                        new AlertDialog.Builder(ForgetPasswordActivity.this).setTitle((CharSequence) null)
                                                .setMessage(getString(R.string.forget_password_email_send_failed_hint))
                                                .setPositiveButton(getString(R.string.app_lock_ok_text), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        finish();
                                                    }
                                                })
                                                .setNegativeButton(null, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        finish();
                                                    }
                                                }).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    new AlertDialog.Builder(ForgetPasswordActivity.this).setTitle((CharSequence) null)
                                            .setMessage(getString(R.string.forget_password_exception_unknown_error_content))
                                            .setPositiveButton(getString(R.string.app_lock_ok_text), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            })
                                            .setNegativeButton(null, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            }).show();
                                }
                            }
                        } else {
                            // An unsuccessful response shows the network-error message, the same
                            // one used when the connection fails outright.
                            new AlertDialog.Builder(ForgetPasswordActivity.this).setTitle((CharSequence) null)
                                    .setMessage(getString(R.string.forget_password_network_error_hint))
                                    .setPositiveButton(getString(R.string.app_lock_ok_text), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .setNegativeButton(null, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).show();
                        }
                    }

                    @Override
                    public void onError(HttpError hsError) {
                        new StringBuilder("SendEmail onConnectionFailed() hsError = ").append(hsError);
                        if (isFinishing()) {
                            return;
                        }
                        // Connection-level failure on the send path shows the network-error
                        // message.
                        new AlertDialog.Builder(ForgetPasswordActivity.this).setTitle((CharSequence) null)
                                .setMessage(getString(R.string.forget_password_network_error_hint))
                                .setPositiveButton(getString(R.string.app_lock_ok_text), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                })
                                .setNegativeButton(null, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                }).show();
                    }
                });
                connection.executeAsync();
            }
        });

        // The code field; it is read only when the reset button is pressed.
        final EditText secondEditText = (EditText) findViewById(R.id.forget_password_second_edit_text);

        TextView resetPasswordButton = (TextView) findViewById(R.id.forget_password_reset_password_text);
        resetPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is trimmed before the empty check, so input of only spaces counts as
                // empty and shows the toast without sending anything.
                String code = secondEditText.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(AppFramework.getContext(),
                            R.string.forget_password_empty_code_toast_hint, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    JSONObject resultJSON = new JSONObject();
                    try {
                        // The token is the entered code. The identity and app id match the send
                        // request, so the server can pair the token with the email it was sent to.
                        resultJSON.put("token", code);

                        JSONObject identity = new JSONObject();
                        identity.put("id", mRecoveryEmail);
                        identity.put("type", "email");
                        resultJSON.put("identity", identity);
                        resultJSON.put("app_id", RemoteConfig.getString("YOUR_APP_ID",
                                new String[]{"libCommons", "AppID"}));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }

                    final JsonHttpRequest connection = new JsonHttpRequest(
                            RemoteConfig.getString("https://accounts.example/YOUR_APP_ID/userverify/token/verify",
                                    new String[]{"Application", "Modules", "AppLock", "ForgotPasswordVerifyUrl"}),
                            HttpConnection.Method.POST, resultJSON);
                    connection.setErrorListener(new HttpRequest.ErrorListener() {
                        @Override
                        public void onSuccess(final HttpRequest httpRequest) {
                            new StringBuilder("Verify onConnectionFinished() hsHttpConnection.isSucceeded() = ").
                                    append(httpRequest.isSuccess());
                            String resultString = httpRequest.getResponseString();
                            new StringBuilder("Verify onConnectionFinished() resultString = ").
                                    append(resultString);
                            // Verification needs three checks to pass: a successful response,
                            // meta.code equal to 200, and data.status equal to "OK". Failing
                            // either of the first two shows the verify-failed dialog, and a
                            // non-success response shows the network-error dialog.
                            if (httpRequest.isSuccess()) {
                                JSONObject resultJSON = httpRequest.getResponseJson();
                                try {
                                    int code = resultJSON.getJSONObject("meta").getInt("code");
                                    if (code == 200) {
                                        String status = resultJSON.getJSONObject("data").getString("status");
                                        if (TextUtils.equals(status, "OK")) {
                                            // Marks the current user session as unlocked before
                                            // the screen closes, so the rest of the app lock can
                                            // treat this session as verified.
                                            AppLockBaseActivity2.setUnlockedSession(UserStatusManager.getCurrentSession());
                                            // The toast uses the application context and is posted
                                            // to the UI thread, so it still shows after the
                                            // finish() call that follows.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getApplicationContext(),
                                                            R.string.app_lock_reset_success_text,
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                            finish();
                                        } else {
                                            // A 200 response whose status is not "OK" means the
                                            // code was rejected. The button is labelled try again
                                            // but, like the others, closes the screen.
                                            if (isFinishing()) {
                                                return;
                                            }
                                            new AlertDialog.Builder(ForgetPasswordActivity.this)
                                                    .setTitle((CharSequence) null)
                                                    .setMessage(getString(R.string.forget_password_verify_failed_hint))
                                                    .setPositiveButton(getString(R.string.app_lock_try_again_text), new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            finish();
                                                        }
                                                    })
                                                    .setNegativeButton(null, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            finish();
                                                        }
                                                    }).show();
                                        }
                                    } else {
                                        // A non-200 meta code shows the same verify-failed dialog
                                        // as a rejected status.
                                        if (isFinishing()) {
                                            return;
                                        }
                                        new AlertDialog.Builder(ForgetPasswordActivity.this)
                                                .setTitle((CharSequence) null)
                                                .setMessage(getString(R.string.forget_password_verify_failed_hint))
                                                .setPositiveButton(getString(R.string.app_lock_try_again_text), new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        finish();
                                                    }
                                                })
                                                .setNegativeButton(null, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        finish();
                                                    }
                                                }).show();
                                    }
                                } catch (JSONException e) {
                                    // A missing meta, data or status field lands here and shows
                                    // the unknown-error message.
                                    e.printStackTrace();
                                    if (isFinishing()) {
                                        return;
                                    }
                                    new AlertDialog.Builder(ForgetPasswordActivity.this).setTitle((CharSequence) null)
                                            .setMessage(getString(R.string.forget_password_exception_unknown_error_content))
                                            .setPositiveButton(getString(R.string.app_lock_ok_text), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            })
                                            .setNegativeButton(null, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    finish();
                                                }
                                            }).show();
                                }
                            } else {
                                // An unsuccessful response on the verify path shows the
                                // network-error message.
                                if (isFinishing()) {
                                    return;
                                }
                                new AlertDialog.Builder(ForgetPasswordActivity.this).setTitle((CharSequence) null)
                                        .setMessage(getString(R.string.forget_password_network_error_hint))
                                        .setPositiveButton(getString(R.string.app_lock_ok_text), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        })
                                        .setNegativeButton(null, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        }).show();
                            }
                        }

                        @Override
                        public void onError(HttpError hsError) {
                            new StringBuilder("Verify onConnectionFailed() hsError = ").append(hsError);
                            // Unlike the send path, a connection failure during verify shows the
                            // unknown-error message rather than the network-error one.
                            if (isFinishing()) {
                                return;
                            }
                            new AlertDialog.Builder(ForgetPasswordActivity.this).setTitle((CharSequence) null)
                                    .setMessage(getResources().getString(
                                            R.string.forget_password_exception_unknown_error_content))
                                    .setPositiveButton(getResources().getString(R.string.app_lock_ok_text), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    })
                                    .setNegativeButton(null, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            finish();
                                        }
                                    }).show();
                        }
                    });
                    // Sends in the background and returns at once; the result arrives through the
                    // listener set above.
                    connection.executeAsync();
                }
            }
        });
    }
}
