/*
 * Contract for a view to receive an updated or added T1Model.
 */
package zaltenix.iasst.t1.view;

import zaltenix.iasst.t1.model.T1Model;

public interface IT1UpdateView {
	void Update(T1Model m);
	void Add(T1Model m);
}
