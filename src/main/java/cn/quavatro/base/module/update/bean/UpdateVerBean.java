package cn.quavatro.base.module.update.bean;

import update.model.UpdateData;

/**
 * A version offered by the update check, under the name the older update module uses; the fields
 * (ver, vername, desc, url, flag) are UpdateData's.
 */
public class UpdateVerBean extends UpdateData {
}
