/*
 * Holds one service's fields as given: price and maximum quantity stay text, and the images stay a
 * JSON array. Only max_qty and selected can change after construction.
 */
package com.jalvotra.hotel.model;

import org.json.JSONArray;

/* One in-hotel service from the cekservice reply; selected changes as the guest orders. */
public class ServiceModel {

    private String id_service;
    private String nama_service;
    private String desk_jenis;
    private String harga_service;
    private String satuan_service;
    private JSONArray gbr_service;
    /**
     * Maximum orderable quantity as text; it can be replaced through setMax_qty.
     */
    private String max_qty;
    /**
     * Whether the guest has picked this service; it is set at construction and by setSelected.
     */
    private boolean selected;

    public ServiceModel(String id_service, String nama_service, String desk_jenis, String harga_service,
                        String satuan_service, JSONArray gbr_service, String max_qty, boolean selected) {
        this.id_service = id_service;
        this.nama_service = nama_service;
        this.desk_jenis = desk_jenis;
        this.harga_service = harga_service;
        this.satuan_service = satuan_service;
        this.gbr_service = gbr_service;
        this.max_qty = max_qty;
        this.selected = selected;
    }

    public String getId_service() {
        return id_service;
    }

    public String getNama_service() {
        return nama_service;
    }

    public String getDesk_jenis() {
        return desk_jenis;
    }

    public String getHarga_service() {
        return harga_service;
    }

    public String getSatuan_service() {
        return satuan_service;
    }

    public JSONArray getGbr_service() {
        return gbr_service;
    }

    public String getMax_qty() {
        return max_qty;
    }

    public void setMax_qty(String max_qty) {
        this.max_qty = max_qty;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
