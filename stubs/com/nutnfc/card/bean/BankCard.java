// Stand-in for the NutNFC SDK's bank card (com.nutnfc.card.bean.BankCard): a card with a payment
// application (found through the contactless payment directory, PPSE).
package com.nutnfc.card.bean;

public class BankCard extends Card {
}
