/*
 * Controls a bill dialog as a variant of the list dialog: it sets the inherited model, action id
 * and title, shows a T1BillDialogView, and builds the HTTP parameters for loading the dialog's
 * data and for running one of its buttons. Both requests embed the data of the current
 * T1Controller form.
 */
package zaltenix.iasst.t1.controller;

import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import zaltenix.iasst.t1.model.T1BillDialogModel;
import zaltenix.iasst.t1.model.T1ButtonModel;
import zaltenix.iasst.t1.view.T1BillDialogView;

public class T1BillDialogController extends T1ListDialogController {

	public T1BillDialogController() {
	}

	public T1BillDialogController(String formId, String dialogId, String actionId, String title) {
		model = new T1BillDialogModel(formId, dialogId);
		this.actionID = actionId;
		this.title = title;
	}

	@Override
	public void ShowView() {
		t1View = new T1BillDialogView(title);
		t1View.Show();
	}

	@Override
	public RequestParams GetDialogDataValue() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("actionId", actionID);
		// A data request sends this dialog's action id together with the current form's data JSON.
		requestParams.put("postString", T1Controller.current.CreateDataJSONString());
		return requestParams;
	}

	@Override
	public RequestParams GetDialogActionValue(T1ButtonModel buttonModel) {
		RequestParams requestParams = new RequestParams();
		requestParams.put("actionId", buttonModel.id);
		requestParams.put("itemType", T1Controller.name);
		// postString carries this dialog's own form data and the model's dict, with
		// dict.dialog_source.form replaced by the current form's data, so model.createObject
		// itself is changed. If a key is missing, the exception is printed and para keeps only
		// what was added before it.
		JSONObject form = this.CreateDataJSONString();
		JSONObject para = new JSONObject();
		try {
			para.put("form", form);
			JSONObject dict = model.createObject.getJSONObject("dict");
			JSONObject source = dict.getJSONObject("dialog_source");
			source.put("form", T1Controller.current.CreateDataJSONString());
			para.put("dict", dict);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		requestParams.put("postString", para.toString());
		return requestParams;
	}
}
