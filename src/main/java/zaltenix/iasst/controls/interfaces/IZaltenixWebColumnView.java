package zaltenix.iasst.controls.interfaces;

public interface IZaltenixWebColumnView  {
    void OnPageChanged(int oldIndex, int newIndex);
}
