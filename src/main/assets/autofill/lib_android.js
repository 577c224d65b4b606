// Calls from the page into the app, through the "StickyInterface" object the app adds to the
// web view. Every call is skipped quietly when the object is missing.
var stickyBridge = {
    target: function () {
        return window.StickyInterface ? window.StickyInterface : null;
    },
    log: function (message) {
        var t = this.target();
        if (t) { t.log(String(message)); }
    },
    started: function () {
        var t = this.target();
        if (t) { t.hasStarted(); }
    },
    getValue: function (type, autoSubmit, id, idAutoSubmit) {
        var t = this.target();
        if (t) { t.getValue(type, autoSubmit, id, idAutoSubmit || ''); }
    },
    getPwd: function (id) {
        var t = this.target();
        if (t) { t.getPwd(id); }
    },
    saveData: function (login, password) {
        var t = this.target();
        if (t) { t.saveData(login, password, location.href); }
    },
    saveRegistration: function (data) {
        var t = this.target();
        if (t) { t.saveRegistration(JSON.stringify(data), location.href); }
    }
};
