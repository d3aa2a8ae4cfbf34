/*
 * Lets a logged-in user pick a donation type from a list loaded from the server and pay it, either
 * at the type's fixed amount or at an amount they type. When a donation view exists, each onResume
 * refetches the types into items and the parallel spinnerLabels, whose entry 0 is a placeholder,
 * so spinner position n maps to items[n - 1]. Picking a type sets selectedItem and switches
 * between the fixed-amount and typed-amount layouts. The donate button then runs a chain of steps,
 * each started by the previous step's positive click: a confirm dialog, a numeric PIN dialog, and
 * ApiClient.sendDonation. A server reply carrying an "info" string is shown, and its OK button
 * returns the host to home.
 */
package com.prilarel.paytren.donation

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.PasswordTransformationMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.prilarel.paytren.MainActivity
import com.prilarel.paytren.R
import com.prilarel.paytren.UI.ViewFactory
import com.prilarel.paytren.Utility.ApiClient
import com.prilarel.paytren.Utility.AppUtils
import com.prilarel.paytren.Utility.DialogHelper
import com.prilarel.paytren.Utility.PrefsManager
import com.prilarel.paytren.model.ActivityTags
import org.json.JSONException
import org.json.JSONObject

class OtherDonationFragment : Fragment() {
    /**
     * Spinner captions kept in step with items: index 0 holds the placeholder and index i + 1
     * holds the name of items[i].
     */
    val spinnerLabels: MutableList<String?> = ArrayList<String?>()
    /**
     * Set to the hosting activity in onCreateView and read with !! by every callback, so those
     * callbacks assume onCreateView has already run.
     */
    var appContext: Context? = null
        private set
    lateinit var prefManager: PrefsManager
    lateinit var apiClient: ApiClient
    lateinit var rootView : View
    /**
     * The type picked in the spinner; it stays null until a position above 0 is chosen, and
     * picking the placeholder again does not clear it.
     */
    var selectedItem: ActivityTags? = null
    val items: ArrayList<ActivityTags> = ArrayList<ActivityTags>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        appContext = activity
        prefManager = PrefsManager(appContext)
        apiClient = ApiClient(appContext)

        // Without the "PREF_LOGIN" flag a login prompt is returned instead of the donation layout,
        // so rootView stays uninitialized and onResume skips its work.
        if (!prefManager.getBoolean2("PREF_LOGIN")) {
            return ViewFactory.createLoginPrompt(
                getContext(),
                inflater,
                container
            )
        }

        rootView = inflater.inflate(R.layout.fragment_sedekah_lain_lain, container, false)

        rootView.findViewById<Spinner>(R.id.sp_jenisSedekah)
                .setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        parent: AdapterView<*>,
                        view: View?,
                        pos: Int,
                        id: Long
                    ) {
                        // position 0 is the "choose" placeholder
                        if (pos > 0) {
                            // The minus one skips the placeholder, so position 3 selects items[2].
                            selectedItem = items[pos - 1]

                            // A positive amountx means a fixed price shown read-only, while zero
                            // or a negative value opens the typed-amount field; toInt throws
                            // NumberFormatException on text that is not an integer.
                            if (selectedItem?.amountx!!.toInt() > 0) {
                                applyNominalMode(false, selectedItem?.amountx!!.toInt())
                            } else {
                                applyNominalMode(true, selectedItem?.amountx!!.toInt())
                            }
                        } else {
                            resetViews()
                        }
                    }


                    override fun onNothingSelected(parent: AdapterView<*>) {}
                })

        rootView.findViewById<Button>(R.id.btn_sedekah).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // a fixed amount takes precedence over the typed one
                val amount: String
                // A fixed type gives its raw amountx, such as "25000"; otherwise the formatted
                // field text is taken, such as "50.000".
                amount = if (selectedItem!!.amountx.toInt() > 0) {
                    selectedItem!!.amountx
                } else {
                    rootView.findViewById<EditText>(R.id.et_sedekah)
                            .getText().toString()
                }
                val dialogHelper = DialogHelper(getContext())
                // The confirm text uses the amount as chosen, still with separators when typed,
                // followed by the type's name; only the positive button moves on to the PIN step.
                dialogHelper.showNegativeConfirmDialog(
                    appContext!!.getString(R.string.msdhkn),
                    appContext!!.getString(R.string.msdhkni) + " " + amount + " " + appContext!!.getString(
                        R.string.msdhku
                    ) + " " + selectedItem!!.name,
                    appContext!!.getString(R.string.lanjutkan),
                    appContext!!.getString(R.string.batal),
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface?, which: Int) {
                            // dialog pertama klik agree
                            val pinEditText: EditText = EditText(appContext!!)
                            pinEditText.setInputType(
                                InputType.TYPE_CLASS_NUMBER)
                            pinEditText.setTransformationMethod(PasswordTransformationMethod.getInstance())


                            dialogHelper.showInputDialog(
                                appContext!!.getString(R.string.dialog_input_pin),
                                pinEditText,
                                object : DialogInterface.OnClickListener {
                                    // Runs on the PIN dialog's positive button and sends the
                                    // selected type's targetId, the amount and the PIN text;
                                    // stripping the dots turns "50.000" into "50000".
                                    override fun onClick(dialog1: DialogInterface?, which: Int) {

                                        PrefsManager(appContext!!)
                                        val apiClient = ApiClient(appContext!!)

                                        // amount is sent without thousand separators
                                        apiClient.sendDonation(
                                            selectedItem?.targetId,
                                            amount.replace("\\.".toRegex(), ""),
                                            pinEditText.getText().toString(),
                                            object : ApiClient.ResponseCallback {
                                                override fun onResponse(response: String?) {
                                                    try {
                                                        // The response must be a JSON object with an "info"
                                                        // string. Otherwise the error dialog appears and the
                                                        // user stays on this screen.
                                                        val obj = JSONObject(response)
                                                        // A successful parse shows the "info" text, and
                                                        // pressing OK casts the context to MainActivity, so
                                                        // this fragment must be hosted by that activity.
                                                        dialogHelper.showConfirmDialog(
                                                            appContext!!.getString(
                                                                R.string.info
                                                            ),
                                                            obj.getString("info"),
                                                            "OK",
                                                            object : DialogInterface.OnClickListener {
                                                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                                                    (appContext!! as MainActivity).backToHome()
                                                                }
                                                            })
                                                    } catch (e: JSONException) {
                                                        e.printStackTrace()
                                                        dialogHelper.showTextDialog(appContext!!.getString(R.string.terjadi_kesalahan), appContext!!.getString(R.string.coba_beberapa_saat_lagi))
                                                    }
                                                }
                                            })
                                    }
                                })
                        }
                    })
            }
        })

        // The number formatter inserts the separators that the send step strips, and the watcher
        // added next turns the button on.
        AppUtils.attachNumberFormat(rootView.findViewById<EditText>(R.id.et_sedekah))
        rootView.findViewById<EditText>(R.id.et_sedekah).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The button is enabled as soon as any text exists but is not disabled again when
                // the field is cleared; only resetViews and input mode turn it off.
                if (s.length > 0) {
                    val btn_sedekah: Button = rootView.findViewById<Button>(R.id.btn_sedekah)
                    btn_sedekah.setEnabled(true)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }
        })

        return rootView
    }

    override fun onResume() {
        super.onResume()
        // no donation view was inflated when the user is not logged in
        if (!::rootView.isInitialized) {
            return
        }

        // The views return to the hidden, disabled state before the list reloads.
        resetViews()
        apiClient.fetchDonationTypes(object : ApiClient.ResponseCallback {
            override fun onResponse(response: String?) {
                // The reply can arrive after the fragment has been detached, and getString would
                // then throw, so the callback stops here.
                if (!isAdded) {
                    return
                }
                spinnerLabels.add(appContext!!.getString(R.string.msdhp))

                try {
                    Log.e("SedekahLain: ","response: $response")
                    val jsonArray = JSONObject(response).getJSONArray("info")
                    // Both lists are cleared before refilling so that repeated resumes do not pile
                    // up duplicate entries; the placeholder is then added back as entry 0.
                    spinnerLabels.clear()
                    items.clear()
                    spinnerLabels.add(getString(R.string.pilih))

                    // Each element needs "id", "nama", "fixamount" and "agenid" strings; a missing
                    // key throws JSONException, which skips the adapter step below, so the spinner
                    // keeps its earlier adapter.
                    for (i in 0 until jsonArray.length()) {
                        val item = jsonArray.getJSONObject(i)
                        items.add(
                            ActivityTags(
                                item.getString("id"),
                                item.getString("nama"),
                                "",
                                "",
                                "",
                                "",
                                "",
                                "",
                                item.getString("fixamount"),
                                "",
                                "",
                                "",
                                item.getString("agenid"),
                                "",
                                ""
                            )
                        )
                        spinnerLabels.add(item.getString("nama"))
                    }
                    // The adapter is built over spinnerLabels itself, which keeps the spinner
                    // positions aligned with items.
                    val spinnerAdapter: ArrayAdapter<String?> =
                        ArrayAdapter<String?>(
                            getContext(),
                            R.layout.list_spinner,
                            spinnerLabels
                        )
                    rootView.findViewById<Spinner>(R.id.sp_jenisSedekah)
                            .adapter = spinnerAdapter
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Puts the form in its no-selection state: both amount views and the input label hidden and
     * the donate button disabled; it runs when the placeholder is picked and on each resume.
     */
    private fun resetViews() {
        val layoutFixNominal: LinearLayout = rootView.findViewById<LinearLayout>(R.id.layout_fix_nominal)
        layoutFixNominal.setVisibility(View.GONE)

        val etSedekah: EditText = rootView.findViewById<EditText>(R.id.et_sedekah)
        etSedekah.setVisibility(View.GONE)

        val btnSedekah: Button = rootView.findViewById<Button>(R.id.btn_sedekah)
        btnSedekah.setEnabled(false)

        val tvInputNominal: TextView = rootView.findViewById<TextView>(R.id.tv_input_nominal)
        tvInputNominal.setVisibility(View.GONE)
    }

    /**
     * When isInputMode is true, the typed-amount field and its label are shown and the button
     * stays off until text arrives, and value is ignored; when false, the fixed block shows value
     * formatted by AppUtils.formatNumber and the button is enabled at once.
     */
    private fun applyNominalMode(isInputMode: Boolean, value: Int) {
        if (isInputMode) {
            val etSedekah: EditText = rootView.findViewById<EditText>(R.id.et_sedekah)
            etSedekah.setVisibility(View.VISIBLE)

            val tvInputNominal: TextView = rootView.findViewById<TextView>(R.id.tv_input_nominal)
            tvInputNominal.setVisibility(View.VISIBLE)

            val layoutFixNominal: LinearLayout = rootView.findViewById<LinearLayout>(R.id.layout_fix_nominal)
            layoutFixNominal.setVisibility(View.GONE)

            val btnSedekah: Button = rootView.findViewById<Button>(R.id.btn_sedekah)
            // Disabled here so that switching from a fixed type does not leave the button on
            // before anything is typed.
            btnSedekah.setEnabled(false)
        } else {
            val layoutFixNominal: LinearLayout = rootView.findViewById<LinearLayout>(R.id.layout_fix_nominal)
            layoutFixNominal.setVisibility(View.VISIBLE)

            val etSedekah: EditText = rootView.findViewById<EditText>(R.id.et_sedekah)
            etSedekah.setVisibility(View.GONE)

            val tvInputNominal: TextView = rootView.findViewById<TextView>(R.id.tv_input_nominal)
            tvInputNominal.setVisibility(View.GONE)

            val tvNominalSedekah: TextView = rootView.findViewById<TextView>(R.id.tv_nominalsedekah)
            tvNominalSedekah.setText(AppUtils.formatNumber(value))

            val btnSedekah: Button = rootView.findViewById<Button>(R.id.btn_sedekah)
            btnSedekah.setEnabled(true)
        }
    }
}
