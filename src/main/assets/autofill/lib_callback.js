// Functions the app calls with its answers. Both take a JSON text:
//   sticky_set_data('{"info":{"id":..,"autosubmit":"true"|"false","values":{..}}}')
//   sticky_generate_password('{"generate":{"id":..,"password":..}}')
// "id" names a form group marked by stickyStart (see stickyForms in lib.js).
function stickyFireEvent(element, type) {
    var event = document.createEvent('HTMLEvents');
    event.initEvent(type, true, true);
    element.dispatchEvent(event);
}

function stickyFill(input, value) {
    if (!input || value === undefined || value === null) { return; }
    // Script frameworks that wrap the value property still see the native setter's change.
    var descriptor = Object.getOwnPropertyDescriptor(Object.getPrototypeOf(input), 'value');
    if (descriptor && descriptor.set) {
        descriptor.set.call(input, String(value));
    } else {
        input.value = String(value);
    }
    stickyFireEvent(input, 'input');
    stickyFireEvent(input, 'change');
}

function stickySubmit(group) {
    var container = group.container;
    var buttons = container.querySelectorAll('button, input[type=submit], input[type=image]');
    for (var i = 0; i < buttons.length; i++) {
        var type = (buttons[i].getAttribute('type') || 'submit').toLowerCase();
        if (type === 'submit' || type === 'image') {
            buttons[i].click();
            return;
        }
    }
    if (container.tagName === 'FORM') {
        if (container.requestSubmit) { container.requestSubmit(); } else { container.submit(); }
    }
}

function sticky_set_data(text) {
    try {
        var data = typeof text === 'string' ? JSON.parse(text) : text;
        var info = data ? data.info : null;
        if (!info) { return; }
        var group = stickyForms[info.id];
        if (!group) { return; }
        var values = info.values || {};
        if (group.type === 'identity') {
            for (var i = 0; i < group.fields.length; i++) {
                var value = values[group.fields[i].key];
                if (value) { stickyFill(group.fields[i].input, value); }
            }
        } else {
            stickyFill(group.user, values.login);
            stickyFill(group.pass, values.password);
        }
        if (String(info.autosubmit) === 'true' && group.type !== 'identity') {
            stickySubmit(group);
        }
    } catch (e) {
        stickyBridge.log('sticky_set_data: ' + e);
    }
}

function sticky_generate_password(text) {
    try {
        var data = typeof text === 'string' ? JSON.parse(text) : text;
        var generate = data ? data.generate : null;
        if (!generate) { return; }
        var group = stickyForms[generate.id];
        if (group) {
            stickyFill(group.pass, generate.password);
            stickyFill(group.confirm, generate.password);
        } else if (document.activeElement && document.activeElement.type === 'password') {
            stickyFill(document.activeElement, generate.password);
        }
    } catch (e) {
        stickyBridge.log('sticky_generate_password: ' + e);
    }
}
