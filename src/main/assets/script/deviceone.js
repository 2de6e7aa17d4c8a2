// The framework module "deviceone", loaded into each new runtime. It defines appworker, which a
// page script sees as deviceone, and _do_callback, which hands a callback's result to the script
// function named by the result's callbackName.
var callbacks = {}, count = 0;

function callbackName(f) {
    if (!f) return "";
    var name = "_do_cb" + (++count);
    callbacks[name] = f;
    return name;
}

// A module at an address: sync(method, data) gives the parsed result JSON; async(method, data, f)
// and on(event, f) call f(result, resultJson) later.
function proxy(address, syncInvoke, asyncInvoke) {
    return {
        address: address,
        sync: function (method, data) {
            return JSON.parse(syncInvoke(address, method, JSON.stringify(data || {})));
        },
        async: function (method, data, f) {
            asyncInvoke(address, method, JSON.stringify(data || {}), callbackName(f));
        },
        on: function (event, f) {
            asyncInvoke(address, "on", JSON.stringify({name: event}), callbackName(f));
        }
    };
}

this.appworker = {
    print: function (text, tag) {
        _do_print(tag || "appworker", String(text));
    },
    sm: function (type) {
        return proxy(type, _do_sm_sync_invoke, _do_sm_async_invoke);
    },
    // scope "app" keeps the module in the app; any other scope keeps it in the current page.
    mm: function (type, id, scope) {
        var created = JSON.parse(_do_mm_createnew(type, id || "", scope || ""));
        if (created.exception) throw new Error(created.exception);
        var module = proxy(created.result, _do_mm_sync_invoke, _do_mm_async_invoke);
        module.release = function () {
            _do_mm_release(created.result);
        };
        return module;
    },
    ui: function (address) {
        return proxy(address, _do_ui_sync_invoke, _do_ui_async_invoke);
    }
};

this._do_callback = function (text) {
    var result = JSON.parse(text), f = callbacks[result.callbackName];
    if (f) f(result.result, result);
};
