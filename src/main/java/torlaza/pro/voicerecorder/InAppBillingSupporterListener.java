/*
 * Callbacks through which billing code reports, per SKU, a finished inventory check and whether a
 * purchase succeeded or failed.
 */
package torlaza.pro.voicerecorder;

public interface InAppBillingSupporterListener
{
    //インベントリチェック終了
    void inventoryChecked(String sku);

    //アップグレード完了or失敗
    void purchased(String sku, boolean result);

}
