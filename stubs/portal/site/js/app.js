// Calls the app's bridge hywaDataTh from the page.
var token = window.hywaDataTh ? hywaDataTh.loadData() : "";
function share() {
    hywaDataTh.shareApp(JSON.stringify({title: "portal", desc: "portal home",
        link: location.href, imgUrl: "http://www.portal.example/img/share.png"}));
}
function payDone(state) {
    document.querySelector("h1").textContent = "pay: " + state;
}
function pay() {
    hywaDataTh.wxPay(JSON.stringify({fun: "payDone"}));
}
