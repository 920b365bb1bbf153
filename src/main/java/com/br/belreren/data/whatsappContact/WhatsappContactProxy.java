/*
 * Hands callers the list from WhatsappContactWeb.getList unchanged, with no caching or filtering.
 */
package com.br.belreren.data.whatsappContact;

import java.util.List;

public class WhatsappContactProxy {

    public List<WhatsappContact> getList() {
        List<WhatsappContact> list = WhatsappContactWeb.getList();

        return list;
    }
}
